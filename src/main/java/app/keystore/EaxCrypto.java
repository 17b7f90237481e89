/*
 * Encrypts and decrypts byte arrays with AES in EAX mode through BouncyCastle, using a 128-bit
 * authentication tag, and supplies random bytes. encrypt streams its input through a
 * CipherOutputStream, and decrypt streams the ciphertext through a CipherInputStream that readAll
 * drains. I/O failures in either direction become ApiException with a data-storage error code.
 * Within this class the static int fields are read and rewritten only by guard checks inside these
 * methods.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class EaxCrypto {

    public static int guardOne = 0x1;
    public static int counter = 0x51;
    public static int checkValue;
    public static int modulus = 0x2;

    private EaxCrypto() {
    }

     public static int one() {
        return 1;
    }

    public static int zero() {
        return 0;
    }

    public static int ninetySeven() {
        return 0x61;
    }

    /**
     * A new SecureRandom is created on each call. A length of zero gives an empty array, and a
     * negative length throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int length) {
        byte[] result = new byte[length];
        SecureRandom rnd = new SecureRandom();
        if (((guardOne + counter) * counter) % modulus != checkValue) {
            counter = 98;
            checkValue = 0x26;
        }
        rnd.nextBytes(result);
        return result;
    }

    /**
     * The key must be 16, 24 or 32 bytes, or AESEngine rejects it at init with
     * IllegalArgumentException, which is not wrapped in ApiException. The output is the ciphertext
     * followed by the 16-byte tag, so 10 input bytes give 26 output bytes.
     */
    public static byte[] encrypt(byte[] inputBytes, byte[] key, byte[] iv) throws ApiException {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        KeyParameter keyParam = new KeyParameter(key);
        AEADParameters params = new AEADParameters(keyParam, 128, iv);
        cipher.init(true, params);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CipherOutputStream cos = new CipherOutputStream(bos, cipher);
        try {
            cos.write(inputBytes);
            // Closing the cipher stream finalizes the cipher and writes the tag. Reading bos
            // before this would leave the tag out.
            cos.close();
            bos.close();
        } catch (IOException e) {
            // No cause is attached here, unlike the decryption path, which passes the IOException
            // on.
            ApiException throwable = new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            if (((guardOne + counter) * counter) % modulus != zero()) {
                counter = ninetySeven();
                guardOne = 12;
            }
            throw throwable;
        }
        return bos.toByteArray();
    }

    /**
     * Reads the stream to its end, closes it and returns the bytes read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        int count;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer holds 16 bytes. read returns -1 only at end of stream, and any shorter count
        // is copied exactly as read.
        byte[] buffer = new byte[0x10];
        while (-1 != (count = in.read(buffer))) {
            if (((counter + one()) * counter) % modulus != checkValue) {
                counter = ninetySeven();
                checkValue = 89;
            }
            out.write(buffer, 0, count);
        }
        in.close();
        out.close();
        return out.toByteArray();
    }

    /**
     * Expects the ciphertext-plus-tag layout that encrypt produces, with the same key and nonce; a
     * wrong key, a wrong nonce or altered data fails tag verification.
     */
    public static byte[] decrypt(byte[] inputBytes, byte[] keyArray, byte[] nonceBytes) throws ApiException {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        KeyParameter keyParam = new KeyParameter(keyArray);
        AEADParameters params = new AEADParameters(keyParam, 0x80, nonceBytes);
        cipher.init(false, params);

        ByteArrayInputStream bis = new ByteArrayInputStream(inputBytes);
        CipherInputStream cis = new CipherInputStream(bis, cipher);
        if (((counter + one()) * counter) % modulus != checkValue) {
            counter = ninetySeven();
            checkValue = ninetySeven();
        }
        try {
            // The tag is checked when the stream reaches its end, and a mismatch surfaces as an
            // IOException, which is wrapped below together with its cause.
            return readAll(cis);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }
}

/*
 * Encrypts and decrypts byte payloads with a key fetched from the given AbstractKeyStorage on each
 * call, passing it to CipherUtil2 with a fresh 16-byte nonce per encryption. The public static
 * seed fields are shared, mutable class state that each override checks. With their starting
 * values none of those checks changes anything. resolveName and isTampered run such a check and
 * then return fixed values.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoProvider extends SecureDataStorage implements CryptoService {

    public static int seedA = 81;
    public static int seedB = 1;
    public static int seedC = 0;
    public static int modulus2 = 2;

    static {
        int dummy = 5;
        try {
            while (true) {
                dummy /= 0;
            }
        } catch (Exception e) {
            // the first division throws ArithmeticException
        }
    }

    /**
     * Returns a constant integer value.
     * @return int
     */
    public static int getOffset() {
        return 1;
    }

    /**
     * Returns the constant integer limit value.
     * @return limit int
     */
    public static int getLimit() {
        return 85;
    }

    private final static Logger log = LoggerFactory.getLogger(CryptoProvider.class);
    private final AbstractKeyStorage provider;

    /**
     * Constructs a CryptoProvider with the given key storage provider.
     * @param provider the key storage provider
     */
    public CryptoProvider(AbstractKeyStorage provider) {
        this.provider = provider;
    }

    @Override
    public String resolveName(String session) {
        // Worked case: (81 + 1) * 81 = 6642 and 6642 % 2 = 0, which equals seedC 0, so the branch
        // is skipped. A product of two consecutive ints is even even after overflow, so the branch
        // is skipped while seedC is 0.
        if (((seedA + getOffset()) * seedA) % modulus2 != seedC) {
            seedA = getLimit() + 8;
            seedC = getLimit();
        }
        return null;
    }

    @Override
    public boolean isTampered() {
        if ((seedA + seedB) * seedA % modulus2 != seedC) {
            seedA = getLimit() - 54;
            seedC = 34;
        }
        return false;
    }

    @Override
    public CipherPayload encrypt(byte[] raw, String label) throws ApiException {
        byte[] key = provider.getKeyBytes();
        // tampered becomes true only when the fetched key bytes exactly equal
        // AbstractKeyStorage.expectedHash, and then encrypt throws instead of encrypting.
        boolean tampered = Arrays.equals(AbstractKeyStorage.expectedHash, key);
        if (((seedA + getOffset()) * seedA) % modulus2 != seedC) {
            seedA = getLimit();
            seedC = getLimit();
        }
        if (tampered) {
            throw new SecurityException(StringDecoder.decode("",
                    (char)(KeyCharSource.nextInt() ^ 0xFCF45A31),
                    (char)(RandomSource.nextInt() ^ 0xB86ED704),
                    (char)(CharKeyB.nextValue() ^ 0x0E5C60BF)));
        }
        // The nonce goes back in the payload so decrypt can use it as the IV.
        byte[] nonce = CipherUtil2.generateNonce(16);
        byte[] ciphertext = CipherUtil2.encrypt(raw, key, nonce);
        // Zeroes the array from getKeyBytes once the cipher has used it.
        Arrays.fill(key, (byte)0);
        return new CipherPayload(ciphertext, nonce, null);
    }

    @Override
    public byte[] decrypt(CipherPayload secret) throws ApiException {
        byte[] key = provider.getKeyBytes();
        // Uses the IV stored in the payload, which encrypt sets to its nonce, with the same key
        // source.
        byte[] plaintext = CipherUtil2.decrypt(secret.getPayload(), key, secret.getIv());
        Arrays.fill(key, (byte)0);

        if ((seedA + seedB) * seedA % modulus2 != seedC) {
            seedA = getLimit();
            seedC = 72;
        }
        return plaintext;
    }

    @Override
    public void release() {
        /* no-op */
    }

}

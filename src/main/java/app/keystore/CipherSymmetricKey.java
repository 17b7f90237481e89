/*
 * Wraps a JCE key to provide block encryption and decryption with optional 0x80-then-zeros
 * padding, CMAC, ciphertext-stealing decryption, and unpacking of a blob of encrypted keys. The
 * key is held either as raw bytes (which getBytes and destroy act on) or as a ready Key object.
 * encrypt and decrypt share one lazily created Cipher and cmac uses a second one. Every use
 * re-initializes its cipher, and synchronized methods keep calls on one instance from
 * interleaving. unprotect splits its input into key-sized chunks, runs each through
 * decryptStealing, which builds a fresh zero-IV cipher per call, and hands each result to the
 * provider.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyWrapProvider;
import com.assaabloy.seos.access.internal.util.BitOperation;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements a SymmetricKey using a java.security.Key and java.security.Cipher.
 */
public class CipherSymmetricKey implements SymmetricKey, KeyProvider {

    private final EncryptionAlgorithm encryptionAlgorithm;
    /**
     * The caller's array is stored without a copy, so destroy also overwrites the array the caller
     * passed in; null when built from a Key.
     */
    private final byte[] keyBytes;
    private final Key key; //Convienient wrapper for the keyBytes
    /**
     * Created on first use by crypt and re-initialized on every call, so no IV or chaining state
     * carries over between calls.
     */
    public Cipher cipher;
    /**
     * Kept apart from cipher so a CMAC run does not reset the state of an encrypt or decrypt call.
     */
    public Cipher cmacCipher;

    private static final byte padMarker = (byte) 0x87;

    /**
     * Creates a SymmetricKey of the given encryption algorithm type, for the specified JCE key algorithm,
     * using the bytes in the given buffer.
     *
     * @param encryptionAlgorithm Which type of EncryptionAlgorithm this key will be
     * @param keyAlgorithm JCE key algorithm name
     * @param keyBytes     Key data
     */
    public CipherSymmetricKey(EncryptionAlgorithm encryptionAlgorithm, String keyAlgorithm, byte[] keyBytes) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.keyBytes = keyBytes;
        key = new SecretKeySpec(keyBytes, keyAlgorithm);
    }

    /**
     * Builds a CipherSymmetricKey instance wrapping a java.security.Key.
     * Such a key has no raw key bytes, so getBytes() is not supported.
     *
     * @param encryptionAlgorithm EncryptionAlgorithm of the given Key
     * @param key java.security.Key implementation to wrap
     */
    public CipherSymmetricKey(final EncryptionAlgorithm encryptionAlgorithm, final Key key) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.keyBytes = null;
        this.key = key;
    }

    /**
     * Creates a SymmetericKey of the given encryption algorithm type, using the bytes in the given buffer.
     *
     * @param encryptionAlgorithm Which type of EncryptionAlgorithm this key will be.
     * @param keyBytes   Key data
     */
    public CipherSymmetricKey(EncryptionAlgorithm encryptionAlgorithm, byte[] keyBytes) {
        // Unlike the three-argument form, the SecretKeySpec algorithm name comes from
        // encryptionAlgorithm.algorithmName().
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.keyBytes = keyBytes;
        key = new SecretKeySpec(keyBytes, encryptionAlgorithm.algorithmName());
    }

    /**
     * Only lhs.length bytes are combined, so rhs must be at least that long.
     */
    private static void xorInPlace(byte[] lhs, byte[] rhs) {
        for (int i = 0; i < lhs.length; i++) {
            lhs[i] ^= rhs[i];
        }
    }

    private void initCipher(Cipher cipher, boolean encrypt, byte[] iv) {
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        try {
            cipher.init(mode, key, new IvParameterSpec(iv));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            // Key or IV rejection is turned into the library's unknown-status error instead of a
            // checked exception.
            throw ErrorFactory.unknownStatus(StringDecoder.decodeA("",
                    (char) (MaskFcf4.value() ^ 0xfcf45af6),
                    (char) (Mask58d0.value() ^ 0x58d0506a)));
        }
    }

    /**
     * Derives a CMAC subkey: shifts the block left one bit and, if the top bit that was shifted
     * out was set, XORs 0x87 into the last byte. The input is cloned, so L and K1 stay intact for
     * the next derivation.
     */
    private byte[] generateSubkey(byte[] left) {
        byte[] out = left.clone();
        boolean msb = BitOperation.isBitSet(out[0], 7);
        shiftLeftOne(out);
        if (msb) {
            out[out.length - 1] ^= 0x87;
        }
        return out;
    }

    /**
     * Shifts the whole array left by one bit, walking from the last byte to the first and carrying
     * each byte's top bit into the byte before it; for example {0x01, 0x80} becomes {0x03, 0x00}.
     */
    private static void shiftLeftOne(byte[] left) {
        byte last = 0;
        for (int i = left.length - 1; i >= 0; i--) {
            byte s = left[i];
            left[i] <<= 1;
            left[i] |= last;
            last = (byte) ((s & 0xFF) >>> 7);
        }
    }

    private Cipher newCipher() {
        try {
            return Cipher.getInstance(encryptionAlgorithm.algorithmTransformation());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // The failing transformation name is appended to the message.
            throw new UnsupportedOperationException(StringDecoder.decodeA("",
                    (char) (Mask58d0.value() ^ 0x58d050bd),
                    (char) (MaskE5c6.value() ^ 0xe5c60bd)) + encryptionAlgorithm.algorithmTransformation());
        }
    }

    /**
     * Runs one encrypt or decrypt with the shared cipher. With padPlaintext it adds or strips a
     * 0x80 marker followed by zeros; without it the input goes straight to doFinal.
     */
    private synchronized byte[] crypt(boolean encrypt, byte[] iv, byte[] plainText, boolean padPlaintext) {
        if (cipher == null) {
            cipher = newCipher();
        }

        initCipher(cipher, encrypt, iv);
        int blockSize = encryptionAlgorithm.blockSize();

        try {
            if (padPlaintext) {
                if (encrypt) {
                    byte[] encrypted = cipher.update(plainText);
                    // With a 16-byte block and 20 bytes of input, padLength is 12 (0x80 plus 11
                    // zeros, 32 bytes in total); 16 bytes of input gain a whole extra block,
                    // because padLength is then 16, not 0.
                    int padLength = blockSize - (plainText.length % blockSize);
                    byte[] padding = new byte[blockSize];
                    padding[0] = (byte) 0x80;
                    byte[] lastBlock = cipher.doFinal(padding, 0, padLength);
                    // update may return null when fewer than a full block was buffered, in which
                    // case doFinal's output is the whole result.
                    if (encrypted != null) {
                        return ByteUtils2.concat(encrypted, lastBlock);
                    }
                    return lastBlock;
                } else {
                    byte[] decrypted = cipher.doFinal(plainText);
                    // Skip trailing zero bytes; the padding must end in the 0x80 marker
                    int i = decrypted.length - 1;
                    // The loop stops at index 0, so an all-zero result leaves i at 0, fails the
                    // marker test and is rejected.
                    while (i > 0 && decrypted[i] == 0) {
                        i--;
                    }
                    if (decrypted[i] != (byte) 0x80) {
                        throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeB("",
                                (char) (MaskE5c6.value() ^ 0xe5c604a),
                                (char) (MaskFcf4.value() ^ 0xfcf45af4),
                                (char) (MaskFcf4.value() ^ 0xfcf45aac)));
                    }
                    // The copy keeps the bytes before the marker; "41 80 00 00" yields just "41".
                    return Arrays.copyOf(decrypted, i);
                }
            } else {
                return cipher.doFinal(plainText);
            }

        } catch (IllegalBlockSizeException e) {
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeA("",
                    (char) (MaskB86e.value() ^ 0xb86ed723),
                    (char) (MaskE5c6.value() ^ 0xe5c60be)));
        } catch (BadPaddingException e) {
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeB("",
                    (char) (MaskFcf4.value() ^ 0xfcf45a4d),
                    (char) (MaskB86e.value() ^ 0xb86ed70e),
                    (char) (Mask58d0.value() ^ 0x58d0506d)));
        }
    }

    @Override
    public EncryptionAlgorithm algorithm() {
        return encryptionAlgorithm;
    }

    /**
     * Computes the CMAC of the given message with this key.
     *
     * @param message item which CMAC is computed on
     * @return returns CMAC represented as a byte array
     */
    @Override
    public synchronized byte[] cmac(byte[] message) {
        int blockSize = encryptionAlgorithm.blockSize();
        byte[] zeroIv = new byte[blockSize];

        // With a 16-byte block, a 20-byte message gives blocks=1 and remainder = bytes 16..19,
        // then 0x80 and zeros, XORed with K2. A 32-byte message gives blocks=1 after the
        // decrement, remainder = bytes 16..31 and K1. An empty message gives blocks=0 and
        // remainder = {0x80, 0, ...}.
        int blocks = (message.length / blockSize);
        int remainderSize = message.length % blockSize;
        boolean isRemainder = (remainderSize > 0 || message.length == 0);
        blocks -= (isRemainder ? 0 : 1);

        byte[] remainder = new byte[blockSize];
        System.arraycopy(message, (blocks) * blockSize, remainder, 0, (isRemainder ? remainderSize : blockSize));
        // When the last block is complete, remainderSize is 0 and this assigns remainder[0] to
        // itself.
        remainder[remainderSize] = (isRemainder ? (byte) 0x80 : remainder[remainderSize]);

        if (cmacCipher == null) {
            cmacCipher = newCipher();
        }
        initCipher(cmacCipher, true, zeroIv);
        // Encrypting one zero block right after a zero-IV init yields L, the raw encryption of
        // zeros, from which both subkeys are derived.
        byte[] l = cmacCipher.update(zeroIv);
        byte[] firstSubkey = generateSubkey(l);
        byte[] subKey = generateSubkey(firstSubkey);
        byte[] k = (isRemainder ? subKey : firstSubkey);
        xorInPlace(remainder, k);
        // Re-initializing clears the chaining state left by computing L, so the MAC chain starts
        // from a zero IV.
        initCipher(cmacCipher, true, zeroIv);

        int offset = 0;
        // Feeds every block except the last one; their outputs are discarded because only the
        // final chained block matters.
        for (; offset < (blocks * blockSize); offset += blockSize) {
            cmacCipher.update(message, offset, blockSize);
        }
        return cmacCipher.update(remainder, 0, blockSize);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] iv, boolean padding) {
        return crypt(false, iv, data, padding);
    }

    @Override
    public SymmetricKey deriveNIST_800_108(byte[] diversifier, int size, byte[] context) {
        // Wraps the result of KeyDerivation.deriveKey, computed with this key, in a new
        // CipherSymmetricKey of the same algorithm.
        return new CipherSymmetricKey(encryptionAlgorithm, KeyDerivation.deriveKey(this, diversifier, size, context));
    }

    @Override
    public void destroy() {
        // A key built from a Key object has no raw bytes, so destroy leaves it untouched.
        if (keyBytes != null) {
            new Random().nextBytes(keyBytes);
        }
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] iv, boolean padding) {
        return crypt(true, iv, data, padding);
    }

    @Override
    public byte[] getBytes() {
        if (keyBytes == null) {
            throw new IllegalStateException(StringDecoder.decodeB("",
                    (char) (MaskB86e.value() ^ 0xb86ed77a),
                    (char) (MaskB86e.value() ^ 0xb86ed7ca),
                    (char) (MaskE5c6.value() ^ 0xe5c60b8)));
        }
        // A clone is returned, so callers cannot change the stored key bytes.
        return keyBytes.clone();
    }

    @Override
    public byte[] protect(List<SymmetricKey> symmetricKeys) {
        throw new UnsupportedOperationException(StringDecoder.decodeB("",
                (char) (Mask58d0.value() ^ 0x58d05002),
                (char) (MaskE5c6.value() ^ 0xe5c60f2),
                (char) (MaskE5c6.value() ^ 0xe5c60bb)));
    }

    @Override
    public List<SymmetricKey> unprotect(byte[] data, SymmetricKeyWrapProvider provider) {
        int keySize = encryptionAlgorithm.keySize();
        if (data.length % keySize != 0) {
            throw ErrorFactory.unknownStatus(StringDecoder.decodeB("",
                    (char) (MaskB86e.value() ^ 0xb86ed7bf),
                    (char) (MaskB86e.value() ^ 0xb86ed7ef),
                    (char) (MaskE5c6.value() ^ 0xe5c60ba)) + data.length
                    + StringDecoder.decodeA("",
                    (char) (MaskFcf4.value() ^ 0xfcf45a2b),
                    (char) (MaskB86e.value() ^ 0xb86ed7a9)) + keySize);
        }

        List<SymmetricKey> keys = new ArrayList<>();
        for (int i = 0; i < data.length; i += keySize) {
            byte[] symmetricKey = Arrays.copyOfRange(data, i, i + keySize);
            byte[] decrypted = decryptStealing(symmetricKey);
            SymmetricKey wrapped = provider.wrap(encryptionAlgorithm, decrypted);
            keys.add(wrapped);
        }
        return keys;
    }

    /**
     * Decrypts a zero-IV CBC ciphertext whose length need not be a multiple of the block size. A
     * tail that does not fill a block is handled by ciphertext stealing.
     */
    public byte[] decryptStealing(byte[] crypt) {
        int blockSize = encryptionAlgorithm.blockSize();
        int remainderSize = crypt.length % blockSize;
        boolean aligned = remainderSize == 0;
        int blocks = crypt.length / blockSize + (aligned ? 0 : 1);

        Cipher c = newCipher();
        initCipher(c, false, new byte[blockSize]);
        try {
            if (aligned) {
                return c.doFinal(crypt);
            } else if (blocks == 1) {
                throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeA("",
                        (char) (MaskFcf4.value() ^ 0xfcf45a32),
                        (char) (MaskFcf4.value() ^ 0xfcf45aab)));
            } else {
                // A one-block doFinal with a zero IV yields the raw block decryption of the final
                // full ciphertext block. Its tail supplies the bytes that were stolen.
                byte[] lastFullCiphertext = c.doFinal(crypt, crypt.length - blockSize, blockSize);
                initCipher(c, false, new byte[blockSize]);

                ByteBuffer plaintext = ByteBuffer.allocate(crypt.length);
                for (int i = 0; i < blocks - 2; i++) {
                    plaintext.put(c.update(crypt, i * blockSize, blockSize));
                }
                // With a 16-byte block and 20 bytes of input, there are 2 blocks and the remainder
                // is 4. The loop is skipped, and startOfLast is bytes 0..3, which update only
                // buffers.
                byte[] startOfLast = Arrays.copyOfRange(crypt, (blocks - 2) * blockSize, (blocks - 2) * blockSize + remainderSize);
                byte[] recovered = c.update(startOfLast);
                if (recovered != null) {
                    plaintext.put(recovered);
                }

                // The buffered partial block plus the last 12 bytes of the raw decryption form a
                // full block, and this CBC-decrypts it into the second-to-last plaintext block.
                plaintext.put(c.doFinal(lastFullCiphertext, remainderSize, blockSize - remainderSize));
                // The final partial plaintext is the partial ciphertext XORed with the leading
                // bytes of the raw decryption, giving 16 + 4 = 20 bytes in total.
                xorInPlace(startOfLast, Arrays.copyOfRange(lastFullCiphertext, 0, remainderSize));
                plaintext.put(startOfLast);

                return plaintext.array();
            }
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeA("",
                    (char) (MaskB86e.value() ^ 0xb86ed755),
                    (char) (MaskE5c6.value() ^ 0xe5c60bf)));
        }

    }

    @Override
    public Key getKey() {
        return key;
    }
}

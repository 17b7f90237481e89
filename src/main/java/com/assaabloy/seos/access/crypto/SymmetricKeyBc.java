package com.assaabloy.seos.access.crypto;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CBCModeCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A {@link SymmetricKey} on BouncyCastle's lightweight API: AES in CBC mode with ISO/IEC 9797-1
 * padding method 2 (0x80, then zeros), AES-CMAC, and NIST SP 800-108 counter-mode derivation
 * with CMAC as the PRF.
 */
public class SymmetricKeyBc implements SymmetricKey {
    private static final byte PAD_MARKER = (byte) 0x80;

    private final EncryptionAlgorithm algorithm;
    private final KeyParameter key;

    public SymmetricKeyBc(EncryptionAlgorithm algorithm, byte[] keyBytes) {
        this(algorithm, new KeyParameter(keyBytes));
    }

    public SymmetricKeyBc(EncryptionAlgorithm algorithm, KeyParameter key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    private static BlockCipher engine() {
        return AESEngine.newInstance();
    }

    @Override
    public EncryptionAlgorithm algorithm() {
        return algorithm;
    }

    @Override
    public byte[] cmac(byte[] message) {
        CMac mac = new CMac(engine());
        mac.init(key);
        mac.update(message, 0, message.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    private byte[] cbc(boolean encrypt, byte[] iv, byte[] data) {
        int blockSize = algorithm.blockSize();
        if (data.length % blockSize != 0) {
            throw new IllegalArgumentException("data is not a whole number of blocks");
        }
        CBCModeCipher cipher = CBCBlockCipher.newInstance(engine());
        cipher.init(encrypt, new ParametersWithIV(key, iv));
        byte[] out = new byte[data.length];
        for (int offset = 0; offset < data.length; offset += blockSize) {
            cipher.processBlock(data, offset, out, offset);
        }
        return out;
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] iv, boolean padding) {
        if (!padding) {
            return cbc(true, iv, data);
        }
        int blockSize = algorithm.blockSize();
        byte[] padded = Arrays.copyOf(data, (data.length / blockSize + 1) * blockSize);
        padded[data.length] = PAD_MARKER;
        return cbc(true, iv, padded);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] iv, boolean padding) {
        byte[] plain = cbc(false, iv, data);
        if (!padding) {
            return plain;
        }
        int end = plain.length - 1;
        while (end > 0 && plain[end] == 0) {
            end--;
        }
        if (end < 0 || plain[end] != PAD_MARKER) {
            throw new IllegalArgumentException("bad padding");
        }
        return Arrays.copyOf(plain, end);
    }

    /**
     * The derived key is made of CMAC blocks over {@code diversifier}, a counter of {@code size} bytes
     * (starting at 1) and {@code context}, cut to this algorithm's key size.
     */
    @Override
    public SymmetricKey deriveNIST_800_108(byte[] diversifier, int size, byte[] context) {
        ByteArrayOutputStream derived = new ByteArrayOutputStream();
        for (int counter = 1; derived.size() < algorithm.keySize(); counter++) {
            byte[] input = new byte[diversifier.length + size + context.length];
            System.arraycopy(diversifier, 0, input, 0, diversifier.length);
            for (int i = 0; i < size; i++) {
                input[diversifier.length + i] = (byte) (counter >>> (8 * (size - 1 - i)));
            }
            System.arraycopy(context, 0, input, diversifier.length + size, context.length);
            byte[] block = cmac(input);
            derived.write(block, 0, block.length);
        }
        return new SymmetricKeyBc(algorithm, Arrays.copyOf(derived.toByteArray(), algorithm.keySize()));
    }

    @Override
    public byte[] getBytes() {
        return key.getKey().clone();
    }

    @Override
    public void destroy() {
        Arrays.fill(key.getKey(), (byte) 0);
    }

    @Override
    public byte[] protect(List<SymmetricKey> symmetricKeys) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (SymmetricKey symmetricKey : symmetricKeys) {
            byte[] wrapped = cbc(true, new byte[algorithm.blockSize()], symmetricKey.getBytes());
            out.write(wrapped, 0, wrapped.length);
        }
        return out.toByteArray();
    }

    @Override
    public List<SymmetricKey> unprotect(byte[] data, SymmetricKeyWrapProvider provider) {
        int keySize = algorithm.keySize();
        if (data.length % keySize != 0) {
            throw new IllegalArgumentException("wrapped keys of " + data.length + " bytes for a key size of " + keySize);
        }
        List<SymmetricKey> keys = new ArrayList<>();
        for (int i = 0; i < data.length; i += keySize) {
            keys.add(provider.wrap(algorithm, cbc(false, new byte[algorithm.blockSize()], Arrays.copyOfRange(data, i, i + keySize))));
        }
        return keys;
    }
}

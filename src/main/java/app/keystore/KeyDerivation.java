package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public final class KeyDerivation {
    private KeyDerivation() {
    }

    public static SessionCrypto deriveSessionCrypto(ApplicationSettings keyMaterial,
                                                    AuthenticationKeyset keysetInfo,
                                                    EncryptionAlgorithm algorithm,
                                                    HashAlgorithm hashAlgorithm,
                                                    EccKeyParts eccKeyParts,
                                                    boolean staticOts) {
        return establishSession(keyMaterial, keysetInfo,
                algorithm, hashAlgorithm, eccKeyParts, staticOts)
                .sessionCrypto();
    }

    public static SessionEstablishmentResult establishSession(ApplicationSettings keyMaterial,
                                                              AuthenticationKeyset keysetInfo,
                                                              EncryptionAlgorithm algorithm,
                                                              HashAlgorithm hashAlgorithm,
                                                              EccKeyParts eccKeyParts,
                                                              boolean staticOts) {
        KeyDerivationResult derivationResult = staticOts ?
                deriveStaticKeys(keyMaterial, keysetInfo, algorithm, eccKeyParts)
                : deriveDigestKeys(keyMaterial, keysetInfo, algorithm, hashAlgorithm, eccKeyParts);
        final byte[] sharedSecret = combineHalves(eccKeyParts.getKeyPart3(), eccKeyParts.getKeyPart0(), algorithm.blockSize());
        return new SessionEstablishmentResult(algorithm, derivationResult, sharedSecret);
    }

    /**
     * NIST SP 800-108 counter mode with the key's CMAC: {@code diversifier}, a counter of {@code size}
     * bytes (1, the one size the callers use) and {@code context}, cut to the key size.
     */
    public static byte[] deriveKey(SymmetricKey symmetricKey, byte[] diversifier, int size, byte[] context) {
        return Arrays.copyOf(deriveCmac(symmetricKey, diversifier, size, context), symmetricKey.algorithm().keySize());
    }

    /** Unwraps key data that came encrypted under {@code symmetricKey} (CBC from a zero IV, whole blocks). */
    public static byte[] deriveKey(SymmetricKey symmetricKey, byte[] wrapped) {
        return symmetricKey.decrypt(wrapped, new byte[symmetricKey.algorithm().blockSize()], false);
    }

    public static byte[] deriveCmac(SymmetricKey symmetricKey, byte[] iv, int counter, byte[] t) {
        final int counterIndex = iv.length;
        final byte[] concat = ByteUtils2.concat(iv, new byte[]{(byte) counter}, t);

        // CMAC blocks are chained until one block is filled; the counter byte is bumped per round
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BLOCK_LEN);
        while (baos.size() < BLOCK_LEN) {
            final byte[] mac = symmetricKey.cmac(concat);
            final int limit = Math.min(BLOCK_LEN - baos.size(), mac.length);
            baos.write(mac, 0, limit);
            concat[counterIndex]++;
        }
        return baos.toByteArray();
    }

    private static Digest newDigest(HashAlgorithm hashAlgorithm) {
        switch (hashAlgorithm) {
            case SHA_1:
                return new SHA1Digest();
            case SHA_256:
                return new SHA256Digest();
            default:
                throw new SeosException(StringDecoder.decode("]u\u0007z1q{u|~t~qu'ttx#uvpomop`^3\u0018",
                        (char) (FirstKeySource.value() ^ 0xe5c608c),
                        (char) (SecondKeySource.value() ^ 0xfcf45aa8)) + hashAlgorithm);
        }
    }

    private static KeyDerivationResult deriveDigestKeys(ApplicationSettings keyMaterial,
                                                        AuthenticationKeyset keysetInfo,
                                                        EncryptionAlgorithm algorithm,
                                                        HashAlgorithm hashAlgorithm,
                                                        EccKeyParts eccKeyParts) {
        var output = new java.io.ByteArrayOutputStream();
        byte i = 1;
        var kekMode = keysetInfo.getKeyFlags().kekMode();
        final int n = kekMode == AuthenticationKeysetFlags.KekMode.DYNAMIC ?
                4 : 2;

        while (output.size() < BLOCK_LEN * n) {
            byte[] msg = TlvBuilder2.create()
                    .raw(ZERO_BYTES)
                    .writeByte(i)
                    .write(eccKeyParts.getKeyPart1(), 0, HALF_LEN)
                    .write(eccKeyParts.getKeyPart2(), 0, HALF_LEN)
                    .writeByte(algorithm.algorithmId())
                    .writeByte(algorithm.algorithmId())
                    .raw(eccKeyParts.getKeyPart0())
                    .raw(eccKeyParts.getKeyPart3())
                    .toByteArray();
            Digest digest = newDigest(hashAlgorithm);
            digest.update(msg, 0, msg.length);
            byte[] hash = new byte[digest.getDigestSize()];
            digest.doFinal(hash, 0);
            output.write(hash, 0, hash.length);
            i++;
        }
        byte[] derivedKeys = output.toByteArray();
        var firstKey = keyMaterial.symmetricKeyWithAlgorithm(algorithm, Arrays.copyOfRange(derivedKeys, 0, BLOCK_LEN));
        var secondKey = keyMaterial.symmetricKeyWithAlgorithm(algorithm, Arrays.copyOfRange(derivedKeys, BLOCK_LEN, BLOCK_LEN * 2));

        SafeOptional thirdKey;
        SafeOptional fourthKey;
        switch (kekMode) {
            default:
                thirdKey = SafeOptional.empty();
                fourthKey = SafeOptional.empty();
                break;
            case STATIC:
                thirdKey = SafeOptional.of(keysetInfo.createStaticKek());
                fourthKey = SafeOptional.of(keysetInfo.createEncryptionKey());
                break;
            case DYNAMIC:
                thirdKey = SafeOptional.of(keyMaterial.symmetricKeyWithAlgorithm(algorithm, Arrays.copyOfRange(derivedKeys, BLOCK_LEN * 2, BLOCK_LEN * 3)));
                fourthKey = SafeOptional.of(keyMaterial.symmetricKeyWithAlgorithm(algorithm, Arrays.copyOfRange(derivedKeys, BLOCK_LEN * 3, BLOCK_LEN * 4)));
                break;
        }
        return new KeyDerivationResult(firstKey, secondKey, (SymmetricKey) thirdKey.valueOrNull(),
                (SymmetricKey) fourthKey.valueOrNull());
    }

    private static final int BLOCK_LEN = 16;
    private static final int HALF_LEN = BLOCK_LEN / 2;
    private static final byte[] ZERO_BYTES = new byte[]{0, 0, 0};
    private static byte[] deriveKeyBlock(final SymmetricKey k0,
                                         final EccKeyParts eccKeyParts,
                                         final byte counter) {
        return deriveCmac(k0,
                ByteUtils2.concat(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        counter}, new byte[]{0}, ByteUtils2.shortToBytes((short) 128)),
                1,
                ByteUtils2.concat(Arrays.copyOfRange(eccKeyParts.getKeyPart1(), 0, HALF_LEN),
                        Arrays.copyOfRange(eccKeyParts.getKeyPart2(), 0, HALF_LEN),
                        eccKeyParts.getKeyPart0(),
                        eccKeyParts.getKeyPart3()));
    }

    private static KeyDerivationResult deriveStaticKeys(ApplicationSettings keyMaterial,
                                                        AuthenticationKeyset keysetInfo,
                                                        EncryptionAlgorithm algorithm,
                                                        EccKeyParts eccKeyParts) {
        var k0 = keysetInfo.createPseudoRandomKey();
        var firstKey = keyMaterial.symmetricKeyWithAlgorithm(algorithm, deriveKeyBlock(k0, eccKeyParts, (byte) 4));
        var secondKey = keyMaterial.symmetricKeyWithAlgorithm(algorithm, deriveKeyBlock(k0, eccKeyParts, (byte) 6));

        SafeOptional thirdKey;
        SafeOptional fourthKey;
        var kekMode = keysetInfo.getKeyFlags().kekMode();
        switch (kekMode) {
            default:
                thirdKey = SafeOptional.empty();
                fourthKey = SafeOptional.empty();
                break;
            case STATIC:
                thirdKey = SafeOptional.of(keysetInfo.createStaticKek());
                fourthKey = SafeOptional.of(keysetInfo.createEncryptionKey());
                break;
            case DYNAMIC:
                thirdKey = SafeOptional.of(keyMaterial.symmetricKeyWithAlgorithm(algorithm, deriveKeyBlock(k0, eccKeyParts, (byte) 5)));
                fourthKey = SafeOptional.of(keyMaterial.symmetricKeyWithAlgorithm(algorithm, deriveKeyBlock(k0, eccKeyParts, (byte) 7)));
                break;
        }
        return new KeyDerivationResult(firstKey, secondKey, (SymmetricKey) thirdKey.valueOrNull(),
                (SymmetricKey) fourthKey.valueOrNull());
    }

    private static byte[] combineHalves(byte[] keyPart2,
                                        byte[] keyPart1,
                                        int nonceLength) {
        final int keyLength = nonceLength / 2;
        return TlvBuilder2.create()
                .write(keyPart1, 0, keyLength)
                .write(keyPart2, 0, keyLength)
                .toByteArray();
    }
}

package com.assaabloy.seos.access.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.BigIntegers;

/** P-256 keys on BouncyCastle's lightweight API: generation, decoding, ECDSA and ECDH. */
public final class KeyUtilsExported {
    private static final int COORDINATE_LENGTH = 32;
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256r1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyUtilsExported() {
    }

    public static EccKeyPair generateKeyPairBc() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        BcPublicKey publicKey = new BcPublicKey((ECPublicKeyParameters) pair.getPublic());
        BcPrivateKey privateKey = new BcPrivateKey((ECPrivateKeyParameters) pair.getPrivate());
        return new EccKeyPairImpl() {
            @Override
            public EccPublicKey getPublicKey() {
                return publicKey;
            }

            @Override
            public EccPrivateKey getPrivateKey() {
                return privateKey;
            }
        };
    }

    /** Decodes an encoded (uncompressed or compressed) P-256 point. */
    public static EccPublicKey toEccPublicKeyBc(byte[] encoded) {
        return new BcPublicKey(new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(encoded), DOMAIN));
    }

    private static byte[] unsigned32(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(COORDINATE_LENGTH, value);
    }

    static final class BcPublicKey implements EccPublicKey {
        private final ECPublicKeyParameters key;

        BcPublicKey(ECPublicKeyParameters key) {
            this.key = key;
        }

        @Override
        public byte[] uncompressedPoint() {
            return key.getQ().getEncoded(false);
        }

        @Override
        public byte[] getX() {
            return unsigned32(key.getQ().normalize().getAffineXCoord().toBigInteger());
        }

        @Override
        public byte[] getY() {
            return unsigned32(key.getQ().normalize().getAffineYCoord().toBigInteger());
        }

        @Override
        public byte[] getQ() {
            return uncompressedPoint();
        }

        @Override
        public void verify(byte[] data, EcdsaSignature signature) throws InvalidSignatureException {
            DSADigestSigner verifier = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
            verifier.init(false, key);
            verifier.update(data, 0, data.length);
            if (!verifier.verifySignature(signature.encodeAsn1())) {
                throw new InvalidSignatureException("signature does not verify");
            }
        }
    }

    static final class BcPrivateKey implements EccPrivateKey {
        private static final byte[] LABEL_PADDING = new byte[11];
        private static final byte[] SEPARATOR_AND_LENGTH = {0x00, 0x00, (byte) 0x80};

        private final ECPrivateKeyParameters key;

        BcPrivateKey(ECPrivateKeyParameters key) {
            this.key = key;
        }

        @Override
        public byte[] getBytes() {
            return unsigned32(key.getD());
        }

        @Override
        public EcdsaSignature sign(byte[] message) {
            DSADigestSigner signer = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
            signer.init(true, new ParametersWithRandom(key, RANDOM));
            signer.update(message, 0, message.length);
            return EcdsaSignature.decodeAsn1(signer.generateSignature());
        }

        byte[] computeSharedSecret(byte[] publicPoint) {
            ECDHBasicAgreement agreement = new ECDHBasicAgreement();
            agreement.init(key);
            return unsigned32(agreement.calculateAgreement(
                    new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(publicPoint), DOMAIN)));
        }

        @Override
        public Map<Byte, SymmetricKey> deriveKeys(byte[] publicPoint, byte[] context, byte... keyIds) {
            byte[] secret = computeSharedSecret(publicPoint);
            SHA256Digest digest = new SHA256Digest();
            digest.update(secret, 0, secret.length);
            byte[] hash = new byte[digest.getDigestSize()];
            digest.doFinal(hash, 0);
            SymmetricKey base = new SymmetricKeyBc(EncryptionAlgorithm.AES_128,
                    Arrays.copyOf(hash, EncryptionAlgorithm.AES_128.keySize()));
            Map<Byte, SymmetricKey> keys = new LinkedHashMap<>();
            for (byte keyId : keyIds) {
                ByteArrayOutputStream label = new ByteArrayOutputStream();
                label.write(LABEL_PADDING, 0, LABEL_PADDING.length);
                label.write(keyId);
                label.write(SEPARATOR_AND_LENGTH, 0, SEPARATOR_AND_LENGTH.length);
                keys.put(keyId, base.deriveNIST_800_108(label.toByteArray(), 1, context));
            }
            return keys;
        }
    }
}

/*
 * Wraps a JCA private key so that it can sign messages, agree a shared secret with a peer's
 * encoded public key, and derive symmetric keys for requested identifiers. A key is built from an
 * existing PrivateKey or from a raw scalar placed on the curve parameters held by
 * EccKeyPairGenerator. deriveKeys calls computeSharedSecret and hashes the result with a fixed
 * salt into one AES-128 base key. It then derives one key per requested id from that base key and
 * the exchange challenge. The wrapped key is the only instance state and is final.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyAgreement;

public class EccPrivateKeyImpl implements EccPrivateKey, SharedSecretDeriver {

    private final PrivateKey privateKey;

    private static final byte ZERO_BYTE = 0x00;
    private static final String LABEL = StringDecoder.decodeTwoKeys("",
            (char) (FirstXorKey.value() ^ 0xe5c60dd),
            (char) (SecondXorKey.value() ^ 0xfcf45aab));

    /**
     * Salt bytes, decoded from hex once at class load and hashed after the shared secret in
     * deriveKeys.
     */
    private static final byte[] DIGEST_SALT = HexUtils.toBytes(StringDecoder.decodeTwoKeys("",
            (char) (ThirdXorKey.value() ^ 0x58d05085),
            (char) (FirstXorKey.value() ^ 0xe5c60be)));
    /**
     * Eleven zero bytes that open every derivation data block, ahead of the key id.
     */
    private static final byte[] ZERO_PADDING = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Two bytes that close each derivation data block, after the key id and a zero byte.
     */
    private static final byte[] PADDING_MARKER = {0x00, (byte) 0x80};


    public EccPrivateKeyImpl(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Reads the bytes as a big-endian scalar. Sign argument 1 keeps the value non-negative even
     * when the top bit is set, so a leading 0x80 byte still gives a positive S.
     */
    public EccPrivateKeyImpl(byte[] bytes) {
        try {
            BigInteger s = new BigInteger(1, bytes);
            // A scalar that the key factory rejects surfaces as a security-not-satisfied error
            // instead of a checked exception.
            this.privateKey = EccKeyPairGenerator.keyFactory.generatePrivate(new ECPrivateKeySpec(s, EccKeyPairGenerator.ecParameterSpec));
        } catch (InvalidKeySpecException e) {
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeTwoKeys("",
                    (char) (FirstXorKey.value() ^ 0xe5c6053),
                    (char) (FirstXorKey.value() ^ 0xe5c60b0)));
        }
    }

    @Override
    public byte[] getBytes() {
        // Only EC keys expose a scalar. Any other PrivateKey given to the first constructor makes
        // this method throw IllegalStateException.
        PrivateKey pk = privateKey;
        if(pk instanceof ECPrivateKey) {
            return CryptoUtils.toUnsigned32Bytes(((ECPrivateKey)pk).getS());
        } else {
            throw new IllegalStateException(StringDecoder.decodeThreeKeys("",
                    (char) (SecondXorKey.value() ^ 0xfcf45a35),
                    (char) (SecondXorKey.value() ^ 0xfcf45ad2),
                    (char) (SecondXorKey.value() ^ 0xfcf45aa9)));
        }
    }

    /**
     * Signs the whole message in one update. The provider's ASN.1 output is turned into the
     * returned EcdsaSignature. A missing algorithm becomes UnsupportedOperationException, while
     * key or signing failures become security-not-satisfied errors.
     */
    @Override
    public EcdsaSignature sign(byte[] message) {
        try {
            Signature signature = Signature.getInstance(StringDecoder.decodeTwoKeys("",
                    (char) (ThirdXorKey.value() ^ 0x58d05071),
                    (char) (FourthXorKey.value() ^ 0xb86ed7a4)));
            signature.initSign(privateKey);
            signature.update(message);
            return EcdsaSignature.decodeAsn1(signature.sign());
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException(StringDecoder.decodeThreeKeys("",
                    (char) (FirstXorKey.value() ^ 0xe5c6017),
                    (char) (FourthXorKey.value() ^ 0xb86ed7cc),
                    (char) (ThirdXorKey.value() ^ 0x58d0506e)));
        } catch (InvalidKeyException e) {
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeThreeKeys("",
                    (char) (SecondXorKey.value() ^ 0xfcf45aa0),
                    (char) (ThirdXorKey.value() ^ 0x58d05001),
                    (char) (ThirdXorKey.value() ^ 0x58d0506c)));
        } catch (SignatureException e) {
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeTwoKeys("",
                    (char) (ThirdXorKey.value() ^ 0x58d05040),
                    (char) (SecondXorKey.value() ^ 0xfcf45aad)));
        }
    }

    @Override
    public byte[] computeSharedSecret(byte[] ePCD) {
        // The peer key is decoded before the try block, so errors from EcPublicKeyDecoder are not
        // translated by the catches below.
        ECPublicKey pcdECPublicKey = EcPublicKeyDecoder.decode(ePCD);
        try {
            KeyAgreement keyAgreement = KeyAgreement.getInstance(StringDecoder.decodeThreeKeys("",
                    (char) (ThirdXorKey.value() ^ 0x58d0503a),
                    (char) (SecondXorKey.value() ^ 0xfcf45a0a),
                    (char) (FirstXorKey.value() ^ 0xe5c60bd)));
            keyAgreement.init(privateKey);
            // One phase with lastPhase set to true completes a two-party agreement, and
            // generateSecret then returns the raw secret bytes.
            keyAgreement.doPhase(pcdECPublicKey, true);
            return keyAgreement.generateSecret();
        } catch (NoSuchAlgorithmException e) {
            // Unlike the errors in sign, this message appends the provider's exception text.
            throw new UnsupportedOperationException(StringDecoder.decodeThreeKeys("",
                    (char) (FirstXorKey.value() ^ 0xe5c60d9),
                    (char) (SecondXorKey.value() ^ 0xfcf45ac8),
                    (char) (ThirdXorKey.value() ^ 0x58d0506d)) + e.getMessage());
        } catch (InvalidKeyException e) {
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeTwoKeys("",
                    (char) (FirstXorKey.value() ^ 0xe5c6011),
                    (char) (FirstXorKey.value() ^ 0xe5c60b8)));
        }
    }

    /**
     * Returns a new HashMap keyed by id. A repeated id keeps only the last key put for it. Empty
     * keyIds give an empty map, though the shared secret and base key are still computed first.
     */
    @Override
    public Map<Byte, SymmetricKey> deriveKeys(byte[] ePCD, byte[] exchangeChallenge, byte... keyIds) {
        try {
            byte[] sharedSecret = computeSharedSecret(ePCD);
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decodeTwoKeys("",
                    (char) (FirstXorKey.value() ^ 0xe5c60ef),
                    (char) (SecondXorKey.value() ^ 0xfcf45aa9)));
            // The secret is hashed before the salt, and swapping the two updates would change
            // every derived key.
            digest.update(sharedSecret);
            digest.update(DIGEST_SALT);
            byte[] kEnc = digest.digest();
            // Base key: digest of the shared secret and salt, truncated to the AES-128 key size
            SymmetricKey encryptionKey = new CipherSymmetricKey(EncryptionAlgorithm.AES_128, Arrays.copyOf(kEnc, EncryptionAlgorithm.AES_128.keySize()));
            Map<Byte,SymmetricKey> derivedKeys = new HashMap<>();
            for(byte keyId : keyIds) {
                // The blocks for different ids differ only in the key id byte. The padding, zero
                // byte and marker stay fixed, and every id uses the same base key and challenge.
                byte[] derivationData = TlvBuilder2.create()
                        .raw(ZERO_PADDING)
                        .writeByte(keyId)
                        .writeByte(ZERO_BYTE)
                        .raw(PADDING_MARKER)
                        .toByteArray();
                SymmetricKey derivedKey = encryptionKey.deriveNIST_800_108(derivationData, 1, exchangeChallenge);
                derivedKeys.put(keyId, derivedKey);
            }
            return derivedKeys;
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException(StringDecoder.decodeThreeKeys("",
                    (char) (FirstXorKey.value() ^ 0xe5c600f),
                    (char) (FourthXorKey.value() ^ 0xb86ed73e),
                    (char) (ThirdXorKey.value() ^ 0x58d0506d)) + e.getMessage());
        }
    }

}

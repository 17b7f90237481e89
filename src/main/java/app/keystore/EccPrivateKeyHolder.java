/*
 * Wraps an elliptic-curve private scalar on the fixed domainParams curve, and uses it for ECDSA
 * signing, ECDH agreement and session key derivation. Both constructors end with an
 * ECPrivateKeyParameters. The byte-array constructor reads the scalar as an unsigned big-endian
 * number. deriveKeys first runs computeSharedSecret. It then hashes the shared secret with a fixed
 * context using SHA-256 and truncates the result into an AES-128 base key. Each requested key id
 * then gets its own key through NIST SP 800-108 derivation with the session nonce. sign draws its
 * ECDSA randomness from ChallengeGenerator.random.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;

/**
 * Implementation of an ECC private key which wraps the provided {@link ECPrivateKeyParameters}.
 *
 */
public class EccPrivateKeyHolder implements EccPrivateKey, SharedSecretDeriver {

    private static final byte zeroByte = 0;
    /**
     * Eleven zero bytes that open every derivation label, ahead of the key id.
     */
    private static final byte[] zeroPad = new byte[]{zeroByte, zeroByte, zeroByte, zeroByte, zeroByte, zeroByte, zeroByte, zeroByte, zeroByte, zeroByte, zeroByte};
    private static final byte[] suffix = new byte[]{zeroByte, (byte) 0x80};
    private static final byte[] context = HexUtils.toBytes(StringDecoder.decode("", (char) (MaskSource.nextInt() ^ 0x58d05074), (char) (SaltSource.nextInt() ^ 0xfcf45aef), (char) (SeedSource.nextInt() ^ 0xb86ed7aa)));
    private static final X9ECParameters curveParams = CustomNamedCurves.getByName(StringDecoder.decode("", (char) (MaskSource.nextInt() ^ 0x58d0503c), (char) (MaskSource.nextInt() ^ 0x58d05002), (char) (MaskSource.nextInt() ^ 0x58d0506a)));
    /**
     * Built from curveParams' curve, base point and order. Shared by every key made from bytes and
     * by point decoding in computeSharedSecret, so peer points must lie on this same curve.
     */
    public static final ECDomainParameters domainParams = new ECDomainParameters(
            curveParams.getCurve(),
            curveParams.getG(),
            curveParams.getN()
    );

    private final ECPrivateKeyParameters privateKey;

    public EccPrivateKeyHolder(ECPrivateKeyParameters privateKeyParameters) {
        this.privateKey = privateKeyParameters;
    }

    public EccPrivateKeyHolder(byte[] req) {
        // Signum 1 forces a non-negative scalar, so a leading byte of 0x80 or above is not read as
        // a negative number.
        this(new ECPrivateKeyParameters(new BigInteger(1, req), domainParams));
    }

    @Override
    public Map<Byte, SymmetricKey> deriveKeys(byte[] req, byte[] sessNonce, byte... ress) {
        // req is the peer's encoded public point, not a private key; decoding happens in
        // computeSharedSecret.
        byte[] sharedSecret = computeSharedSecret(req);
        SHA256Digest digest = new SHA256Digest();
        digest.update(sharedSecret, 0, sharedSecret.length);
        digest.update(context, 0, context.length);
        byte[] res = new byte[digest.getDigestSize()];
        digest.doFinal(res, 0);
        // Only the leading AES-128-sized part of the SHA-256 digest becomes the base key.
        byte[] Ko = Arrays.copyOf(res, EncryptionAlgorithm.AES_128.keySize());
        SymmetricKeyBc key = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, Ko);
        Map<Byte, SymmetricKey> keys = new HashMap<>();
        // An empty ress yields an empty map. A repeated id derives the same label again and
        // overwrites its own entry.
        for (byte keyId : ress) {
            // The label is 11 zero bytes, the key id, a zero byte, then 0x00 0x80, which makes 15
            // bytes in all. Only the key id varies between derived keys.
            SymmetricKey derived = key.deriveNIST_800_108(new FluentOutputStream().write(zeroPad).write(keyId).write(zeroByte).write(suffix).toByteArray(), 1, sessNonce);
            keys.put(keyId, derived);
        }
        return keys;
    }

    @Override
    public byte[] getBytes() {
        return CryptoUtils.toUnsigned32Bytes(privateKey.getD());
    }

    @Override
    public EcdsaSignature sign(byte[] data) {
        DSADigestSigner signer = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
        // ParametersWithRandom supplies ChallengeGenerator.random as the source for the
        // per-signature ECDSA nonce.
        signer.init(true, new ParametersWithRandom(privateKey, ChallengeGenerator.random));
        signer.update(data, 0, data.length);
        // DSADigestSigner returns the ASN.1 sequence of r and s, which decodeAsn1 turns into an
        // EcdsaSignature.
        return EcdsaSignature.decodeAsn1(signer.generateSignature());
    }

    @Override
    public byte[] computeSharedSecret(byte[] data) {
        // decodePoint accepts the curve's standard point encodings and throws if the bytes are not
        // a valid point.
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(domainParams.getCurve().decodePoint(data), domainParams);
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(privateKey);
        // The agreement result is the shared point's x-coordinate as a BigInteger, turned back
        // into bytes by the same helper that getBytes uses.
        return CryptoUtils.toUnsigned32Bytes(agreement.calculateAgreement(publicKey));
    }
}

/*
 * Signs and verifies data with ECDSA over P-256 and SHA-256 through the standard Java security
 * API. Keys and signatures are exchanged as fixed 64-byte raw arrays rather than Java's encoded
 * forms. sign takes the private key from a P256KeyRef and converts the DER signature to raw bytes
 * through P256Signature. getPublicKey cuts the encoded public key down to its trailing 64 bytes,
 * and verify rebuilds a usable key by putting PREFIX in front of such raw bytes.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.p256;

import com.assaabloy.stg.aadcp.thingrpc.common.BadSignatureException;
import com.assaabloy.stg.aadcp.thingrpc.common.P256Signature;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcCryptoLib;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.ByteArrays;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crypto implementation for the ECDSA P-256 signature algorithm.
 */
public class P256CryptoLib implements ThingRpcCryptoLib<P256KeyRef> {
    private static final Logger LOGGER = LoggerFactory.getLogger(P256CryptoLib.class);

    /**
     * Fixed header that, joined with a 64-byte raw key, forms the X.509 encoding that the
     * KeyFactory in verify accepts.
     */
    private static final byte[] PREFIX = Hex.toBytes(
            "3059301306072a8648ce3d020106082a8648ce3d03010703420004"
    );
    /**
     * Length of both a raw public key and a raw signature, so it also sizes sign's failure result
     * and getSignatureSizeBytes.
     */
    private static final int RAW_KEY_SIZE = 64;


    @Override
    public byte[] sign(byte[] data, P256KeyRef keyRef) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyRef.keyPair.getPrivate());
            signature.update(data);

            return P256Signature.fromDerBytes(signature.sign()).getRawBytes();

        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            LOGGER.warn("Failed to create signature, reason: {}", e.getMessage());
            LOGGER.trace("Stacktrace: ", e);
            // Failures are logged, not thrown: the caller gets an all-zero array of signature
            // length instead.
            return new byte[RAW_KEY_SIZE];
        }
    }


    @Override
    public byte[] getPublicKey(P256KeyRef keyRef) {
        byte[] encoded = keyRef.keyPair.getPublic().getEncoded();
        byte[] key = new byte[RAW_KEY_SIZE];
        // Keeps only the last 64 bytes of the encoded key, the part that verify later re-wraps
        // with PREFIX; the encoded form must be at least that long.
        System.arraycopy(encoded, encoded.length - RAW_KEY_SIZE, key, 0, RAW_KEY_SIZE);
        return key;
    }

    @Override
    public void verify(byte[] data, byte[] rawSig, byte[] rawKey) throws BadSignatureException {
        // This runs outside the try, so anything fromRawBytes throws for a malformed signature
        // reaches the caller unwrapped.
        P256Signature signature = P256Signature.fromRawBytes(rawSig);

        try {
            byte[] keyBytes = ByteArrays.concat(PREFIX, rawKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Signature sigObj = Signature.getInstance("SHA256withECDSA");
            sigObj.initVerify(publicKey);
            sigObj.update(data);
            sigObj.verify(signature.getDerBytes());

        } catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException
                | InvalidKeySpecException e) {
            // Exceptions from building the key and from checking the signature all reach the
            // caller as BadSignatureException.
            throw new BadSignatureException(e);
        }
    }

    @Override
    public int getSignatureSizeBytes() {
        return RAW_KEY_SIZE;
    }
}

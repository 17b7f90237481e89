/*
 * Adapts the saltchannel CryptoLib to ThingRpcCryptoLib, using SaltLibKeyRef key pairs. Signing
 * produces a signed message and keeps only its leading signature bytes. Verification rebuilds that
 * signed message by putting the signature before the data, then opens it with the public key.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import com.assaabloy.stg.aadcp.thingrpc.common.cut.ByteArrays;

import java.security.SecureRandom;
import java.util.Random;

import saltchannel.CryptoLib;
import saltchannel.util.Rand;

/**
 * ThingRpcCryptoLib backed by the saltlib classes; signatures are 64 bytes long.
 */
public class SaltLibCryptoLib implements ThingRpcCryptoLib<SaltLibKeyRef> {
    private final Rand rand;

    private SaltLibCryptoLib(Rand rand) {
        if(rand == null)
            throw new IllegalArgumentException("rand == null not allowed");
        this.rand = rand;
    }

    public static SaltLibCryptoLib createSecure() {
        return new SaltLibCryptoLib(createSecureRand());
    }
    /**
     * Wraps a new SecureRandom behind the saltchannel Rand interface.
     */
    public static Rand createSecureRand() {
        final Random rand = new SecureRandom();
        return new Rand() {
            @Override
            public void randomBytes(byte[] bytes) {
                rand.nextBytes(bytes);
            }
        };
    }

    @Override
    public byte[] sign(byte[] data, SaltLibKeyRef saltLibKeyRef) {
        byte[] signedByteArray = CryptoLib.sign(data, saltLibKeyRef.sec());
        // The signed message starts with the 64-byte signature followed by the data, so only the
        // first getSignatureSizeBytes bytes are returned.
        byte[] sig = ByteArrays.range(signedByteArray, 0, getSignatureSizeBytes());
        return sig;
    }

    @Override
    public byte[] getPublicKey(SaltLibKeyRef keyRef) throws BadKeyRefException {
        return keyRef.pub();
    }

    @Override
    public void verify(byte[] data, byte[] signature, byte[] publicKey) throws BadSignatureException {
        try {
            // Any failure from signOpen, whatever its type, becomes BadSignatureException; a
            // normal return means the signature matched.
            CryptoLib.signOpen(ByteArrays.concat(signature, data), publicKey);
        } catch (Exception ex) {
            throw new BadSignatureException(ex);
        }
    }

    @Override
    public int getSignatureSizeBytes() {
        return 64;
    }
}

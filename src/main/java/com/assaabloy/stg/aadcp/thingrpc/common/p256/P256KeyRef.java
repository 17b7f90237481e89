/*
 * Holds the EC key pair that P256CryptoLib signs with and takes public keys from, either freshly
 * generated on the secp256r1 curve or wrapped from an existing pair.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.p256;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcKeyRef;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

public class P256KeyRef implements ThingRpcKeyRef {
    /**
     * Package-private so P256CryptoLib can read it directly.
     */
    final KeyPair keyPair;

    public P256KeyRef() throws GeneralSecurityException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
        this.keyPair = gen.generateKeyPair();
    }

    public P256KeyRef(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}

/*
 * Static helpers for key pairs that share a single SecureRandom-backed Rand, created when the
 * class loads.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import java.security.SecureRandom;
import java.util.Random;

import saltchannel.CryptoLib;
import saltchannel.util.KeyPair;
import saltchannel.util.Rand;

public final class SaltLibUtils {
    /**
     * Shared by createEncKeyPair and getRand for the life of the class.
     */
    private static final Rand rand = createSecureRand();

    private SaltLibUtils() {
    }

    public static KeyPair createEncKeyPair() {
        return CryptoLib.createEncKeys(rand);
    }

    public static Rand getRand() {
        return rand;
    }

    private static Rand createSecureRand() {
        final Random rand = new SecureRandom();
        return new Rand() {
            @Override
            public void randomBytes(byte[] bytes) {
                rand.nextBytes(bytes);
            }
        };
    }

    /**
     * Unlike createEncKeyPair, this needs no randomness, since the pair comes from the given
     * secret key.
     */
    public static KeyPair createSigKeyPairFromSec(byte[] sec) {
        return CryptoLib.createSigKeysFromSec(sec);
    }
}

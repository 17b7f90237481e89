package com.assaabloy.seos.access.crypto;

import java.util.Map;

/**
 * A P-256 key pair. Built without keys, it generates a fresh pair (on BouncyCastle) the first time a
 * key is asked for; subclasses that hold their own keys override the two getters.
 */
public class EccKeyPairImpl implements EccKeyPair {
    private EccKeyPair generated;

    public EccKeyPairImpl() {
    }

    private synchronized EccKeyPair generated() {
        if (generated == null) {
            generated = KeyUtilsExported.generateKeyPairBc();
        }
        return generated;
    }

    @Override
    public EccPublicKey getPublicKey() {
        return generated().getPublicKey();
    }

    @Override
    public EccPrivateKey getPrivateKey() {
        return generated().getPrivateKey();
    }

    @Override
    public Map<Byte, SymmetricKey> deriveKeys(byte[] publicPoint, byte[] context, byte... keyIds) {
        return getPrivateKey().deriveKeys(publicPoint, context, keyIds);
    }

    @Override
    public EcdsaSignature sign(byte[] message) {
        return getPrivateKey().sign(message);
    }
}

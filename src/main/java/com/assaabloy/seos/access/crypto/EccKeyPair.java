package com.assaabloy.seos.access.crypto;

import java.util.Map;

/** A P-256 key pair. */
public interface EccKeyPair {
    EccPublicKey getPublicKey();

    EccPrivateKey getPrivateKey();

    Map<Byte, SymmetricKey> deriveKeys(byte[] publicPoint, byte[] context, byte... keyIds);

    EcdsaSignature sign(byte[] message);
}

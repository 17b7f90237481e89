package com.assaabloy.seos.access.crypto;

import java.util.Map;

/** A P-256 private key: ECDSA signing and the ECDH derivation of session keys. */
public interface EccPrivateKey {
    /** The 32-byte private scalar. */
    byte[] getBytes();

    /** ECDSA with SHA-256 over {@code message}. */
    EcdsaSignature sign(byte[] message);

    /**
     * Agrees a shared secret with {@code publicPoint} (uncompressed), hashes it to an AES-128 key and
     * derives one key per id from it with {@code context} (NIST SP 800-108).
     */
    Map<Byte, SymmetricKey> deriveKeys(byte[] publicPoint, byte[] context, byte... keyIds);
}

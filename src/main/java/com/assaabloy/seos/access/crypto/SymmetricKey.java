package com.assaabloy.seos.access.crypto;

import java.util.List;

/** A symmetric key of the Seos access layer: block encryption, CMAC, key derivation and key wrapping. */
public interface SymmetricKey {
    EncryptionAlgorithm algorithm();

    byte[] cmac(byte[] message);

    /** Encrypts in CBC mode from {@code iv}; with {@code padding}, pads with 0x80 then zeros first. */
    byte[] encrypt(byte[] data, byte[] iv, boolean padding);

    byte[] decrypt(byte[] data, byte[] iv, boolean padding);

    /** NIST SP 800-108 counter-mode derivation with CMAC as the PRF. */
    SymmetricKey deriveNIST_800_108(byte[] diversifier, int size, byte[] context);

    byte[] getBytes();

    void destroy();

    /** Encrypts the bytes of each key with this key, one after the other. */
    byte[] protect(List<SymmetricKey> symmetricKeys);

    /** Decrypts keys that {@link #protect} encrypted and hands each to {@code provider}. */
    List<SymmetricKey> unprotect(byte[] data, SymmetricKeyWrapProvider provider);
}

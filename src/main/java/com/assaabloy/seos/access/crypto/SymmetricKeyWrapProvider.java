package com.assaabloy.seos.access.crypto;

/** Turns unwrapped key bytes into a key object (see {@link SymmetricKey#unprotect}). */
public interface SymmetricKeyWrapProvider {
    SymmetricKey wrap(EncryptionAlgorithm algorithm, byte[] keyBytes);
}

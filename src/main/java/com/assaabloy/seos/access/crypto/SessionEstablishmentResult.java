package com.assaabloy.seos.access.crypto;

/** What setting up a secure session gives: the cipher, the derived session keys and the shared secret. */
public final class SessionEstablishmentResult {
    private final EncryptionAlgorithm algorithm;
    private final KeyDerivationResult keys;
    private final byte[] sharedSecret;

    public SessionEstablishmentResult(EncryptionAlgorithm algorithm, KeyDerivationResult keys, byte[] sharedSecret) {
        this.algorithm = algorithm;
        this.keys = keys;
        this.sharedSecret = sharedSecret;
    }

    public EncryptionAlgorithm algorithm() {
        return algorithm;
    }

    public KeyDerivationResult keys() {
        return keys;
    }

    public byte[] sharedSecret() {
        return sharedSecret.clone();
    }
}

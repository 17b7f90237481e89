package com.assaabloy.seos.access.crypto;

import app.keystore.SessionCrypto;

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

    public KeyDerivationResult keys() {
        return keys;
    }

    public SessionCrypto sessionCrypto() {
        return new SessionCrypto(algorithm, keys, sharedSecret.clone());
    }
}

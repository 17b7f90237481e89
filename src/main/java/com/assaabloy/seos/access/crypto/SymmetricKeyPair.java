package com.assaabloy.seos.access.crypto;

/** A MAC key with its encryption key, as a keyset or a session holds them. */
public final class SymmetricKeyPair {
    private final SymmetricKey macKey;
    private final SymmetricKey encryptionKey;

    public SymmetricKeyPair(SymmetricKey macKey, SymmetricKey encryptionKey) {
        this.macKey = macKey;
        this.encryptionKey = encryptionKey;
    }

    public SymmetricKey macKey() {
        return macKey;
    }

    public SymmetricKey encryptionKey() {
        return encryptionKey;
    }
}

package com.assaabloy.seos.access.domain;

/** Flags of a shared-secret keyset: the common ones only. */
public final class SharedSecretKeysetFlags extends KeysetFlags {
    private SharedSecretKeysetFlags(int options) {
        super(KeyType.SHARED_SECRET, options);
    }

    public static SharedSecretKeysetFlags fromKeysetData(byte[] keysetData) {
        return new SharedSecretKeysetFlags(options(KeyType.SHARED_SECRET, keysetData));
    }
}

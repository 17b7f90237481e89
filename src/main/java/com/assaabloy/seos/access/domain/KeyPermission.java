package com.assaabloy.seos.access.domain;

/** Access granted to whoever authenticated with a key slot (of the ADF or of the global ADF). */
public final class KeyPermission implements Permission {
    private final KeyNumber keyNumber;
    private final boolean globalKey;
    private final boolean optional;

    public KeyPermission(KeyNumber keyNumber, boolean globalKey, boolean optional) {
        this.keyNumber = keyNumber;
        this.globalKey = globalKey;
        this.optional = optional;
    }

    public KeyNumber keyNumber() {
        return keyNumber;
    }

    public boolean isGlobalKey() {
        return globalKey;
    }

    public boolean isOptional() {
        return optional;
    }
}

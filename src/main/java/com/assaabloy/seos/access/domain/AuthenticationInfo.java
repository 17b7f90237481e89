package com.assaabloy.seos.access.domain;

/** What the vault recorded of the last authentication. */
public final class AuthenticationInfo extends DataObject {
    public static final SeosTag TAG = new SeosTag(0xDF22);

    public AuthenticationInfo(byte[] data) {
        super(TAG, data);
    }
}

package com.assaabloy.seos.access.domain;

/** The endpoint's parameters object, as the vault stores it. */
public final class EndpointParameters extends DataObject {
    public static final SeosTag TAG = new SeosTag(0xDF21);

    public EndpointParameters(byte[] data) {
        super(TAG, data);
    }
}

package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/** The diversifier of a Seos: the bytes that make its keys its own, sent with an ADF's OID. */
public final class Diversifier {
    private static final int TAG = 0xCF;

    private final byte[] data;

    public Diversifier(byte[] data) {
        this.data = data.clone();
    }

    public byte[] tlvEncode() {
        return new FluentOutputStream().write((byte) TAG).writeLength(data.length).write(data).toByteArray();
    }
}

package com.assaabloy.seos.access.domain;

/** An ADF's metadata object, as LIST ADF gives it after the ADF's OID. */
public final class Metadata implements SeosObject {
    public static final SeosTag METADATA_TAG = new SeosTag(0xDF04);

    private final byte[] data;

    public Metadata(byte[] data) {
        this.data = data.clone();
    }

    @Override
    public SeosTag seosTag() {
        return METADATA_TAG;
    }

    @Override
    public byte[] seosData() {
        return data.clone();
    }
}

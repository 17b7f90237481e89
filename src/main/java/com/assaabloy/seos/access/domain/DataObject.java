package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.HexUtils;

/** A plain Seos data object: a tag and its bytes. */
public class DataObject implements WritableSeosObject {
    private final SeosTag tag;
    private final byte[] data;

    public DataObject(SeosTag tag, byte[] data) {
        this.tag = tag;
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    public SeosTag seosTag() {
        return tag;
    }

    @Override
    public byte[] seosData() {
        return data;
    }

    @Override
    public boolean writeEmpty() {
        return false;
    }

    @Override
    public AmrObjectPriority amrObjectPriority() {
        return AmrObjectPriority.DATA_PRIORITY;
    }

    @Override
    public String toString() {
        return tag + ":" + HexUtils.toHex(data);
    }
}

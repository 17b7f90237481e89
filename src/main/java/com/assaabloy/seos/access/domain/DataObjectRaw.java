package com.assaabloy.seos.access.domain;

/** A data object written exactly as given, even when empty. */
public class DataObjectRaw extends DataObject {
    public final int length;

    public DataObjectRaw(SeosTag tag, byte[] data) {
        super(tag, data);
        this.length = seosData().length;
    }

    @Override
    public boolean writeEmpty() {
        return true;
    }
}

package com.assaabloy.seos.access.domain;

/** The object that marks an ADF as changed since it was last read. */
public final class AdfChangedFlag {
    public static final SeosTag ADF_CHANGED_FLAG = new SeosTag(0xDF25);

    private AdfChangedFlag() {
    }
}

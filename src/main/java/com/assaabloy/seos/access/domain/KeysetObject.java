package com.assaabloy.seos.access.domain;

/** A keyset stored in an ADF under its key slot's tag, opening with its flags. */
public abstract class KeysetObject<F extends KeysetFlags> implements WritableSeosObject {
    private final KeyNumber keyNumber;
    private final F keyFlags;

    protected KeysetObject(KeyNumber keyNumber, F keyFlags) {
        this.keyNumber = keyNumber;
        this.keyFlags = keyFlags;
    }

    public KeyNumber getKeyNumber() {
        return keyNumber;
    }

    public F getKeyFlags() {
        return keyFlags;
    }

    @Override
    public SeosTag seosTag() {
        return keyNumber.seosTag();
    }

    @Override
    public boolean writeEmpty() {
        return false;
    }

    @Override
    public AmrObjectPriority amrObjectPriority() {
        return AmrObjectPriority.RESERVED_TAGS_PRIORITY;
    }
}

package com.assaabloy.seos.access.domain;

/** The tag of a Seos data object: one to four bytes, read big-endian. */
public final class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public SeosTag(byte[] tagBytes) {
        int value = 0;
        for (byte b : tagBytes) {
            value = (value << 8) | (b & 0xFF);
        }
        this.tag = value;
    }

    public int tag() {
        return tag;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SeosTag && ((SeosTag) other).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public String toString() {
        return Integer.toHexString(tag).toUpperCase();
    }
}

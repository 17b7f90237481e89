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

    /** The tag as it is written in a TLV: its big-endian bytes, without leading zero bytes. */
    public byte[] tagBytes() {
        int count = tag > 0xFFFFFF || tag < 0 ? 4 : tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (tag >> (8 * (count - 1 - i)));
        }
        return bytes;
    }

    public String toHexString() {
        return com.assaabloy.seos.access.internal.util.HexUtils.toHex(tagBytes());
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

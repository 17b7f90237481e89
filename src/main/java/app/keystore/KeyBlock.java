package app.keystore;

import com.assaabloy.seos.access.domain.SeosTag;

/**
 * The dynamic authentication template of GENERAL AUTHENTICATE (tag 7C) holding one object: 81, the
 * card's challenge (empty when the reader asks for it), or 82, the authentication cryptogram.
 */
public final class KeyBlock {
    public static final int TYPE_A = 0x81;
    public static final int TYPE_B = 0x82;
    private static final int TEMPLATE = 0x7C;
    /** The objects ApduFormatter looks for in a template: 81, 82 and 85 (ISO 7816-4 challenge, response, exponential). */
    public static final SeosTag PRIMARY_TAG = new SeosTag(TYPE_A);
    public static final SeosTag SECONDARY_TAG = new SeosTag(TYPE_B);
    public static final SeosTag ALTERNATE_TAG = new SeosTag(0x85);

    private final int type;
    private final byte[] payload;

    public KeyBlock(int type, byte[] payload) {
        this.type = type;
        this.payload = payload.clone();
    }

    /** Parses 7C L (T L V); anything else is an {@link IllegalArgumentException}. */
    public static KeyBlock parse(byte[] data) {
        int[] pos = {0};
        if (next(data, pos) != TEMPLATE) {
            throw new IllegalArgumentException("no dynamic authentication template");
        }
        int length = length(data, pos);
        if (pos[0] + length != data.length || length < 2) {
            throw new IllegalArgumentException("template length");
        }
        int type = next(data, pos);
        int valueLength = length(data, pos);
        if (pos[0] + valueLength != data.length) {
            throw new IllegalArgumentException("object length");
        }
        byte[] value = new byte[valueLength];
        System.arraycopy(data, pos[0], value, 0, valueLength);
        return new KeyBlock(type, value);
    }

    private static int next(byte[] data, int[] pos) {
        if (pos[0] >= data.length) {
            throw new IllegalArgumentException("truncated");
        }
        return data[pos[0]++] & 0xFF;
    }

    private static int length(byte[] data, int[] pos) {
        int first = next(data, pos);
        if (first < 0x80) {
            return first;
        }
        if (first == 0x81) {
            return next(data, pos);
        }
        throw new IllegalArgumentException("length form");
    }

    public boolean isType(int expected) {
        return type == expected;
    }

    public byte[] getPayload(int expected) {
        return type == expected ? payload.clone() : null;
    }

    public boolean hasTag(SeosTag tag) {
        return isType(tag.tag());
    }

    public byte[] tagValue(SeosTag tag) {
        return getPayload(tag.tag());
    }

    public byte[] toBytes() {
        return TlvBuilder2.create().tlv(TEMPLATE, TlvBuilder2.create().tlv(type, payload)).toByteArray();
    }
}

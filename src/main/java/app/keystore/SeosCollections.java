package app.keystore;

import java.util.ArrayList;
import java.util.List;

/** BER-TLV reading over a byte range, as the vault's stored objects are laid out. */
public final class SeosCollections {
    private SeosCollections() {
    }

    /** One TLV: its tag and where its value lies in the data it was read from. */
    public static final class TlvEntry {
        public final int tag;
        public final int valueOffset;
        public final int valueLength;

        TlvEntry(int tag, int valueOffset, int valueLength) {
            this.tag = tag;
            this.valueOffset = valueOffset;
            this.valueLength = valueLength;
        }

        public byte[] valueFrom(byte[] data) {
            byte[] value = new byte[valueLength];
            System.arraycopy(data, valueOffset, value, 0, valueLength);
            return value;
        }
    }

    /**
     * The TLVs inside the constructed object with tag {@code outerTag} that spans {@code from} to {@code to};
     * empty when the range holds no such object or a TLV in it is cut short.
     */
    public static SafeOptional<List<TlvEntry>> parseTlv(byte[] data, int from, int to, int outerTag) {
        SafeOptional<TlvEntry> outer = read(data, from, to);
        if (!outer.isPresent() || outer.get().tag != outerTag || outer.get().valueOffset + outer.get().valueLength != to) {
            return SafeOptional.empty();
        }
        List<TlvEntry> entries = new ArrayList<>();
        int at = outer.get().valueOffset;
        while (at < to) {
            SafeOptional<TlvEntry> entry = read(data, at, to);
            if (!entry.isPresent()) {
                return SafeOptional.empty();
            }
            entries.add(entry.get());
            at = entry.get().valueOffset + entry.get().valueLength;
        }
        return SafeOptional.of(entries);
    }

    private static SafeOptional<TlvEntry> read(byte[] data, int at, int to) {
        if (at >= to) {
            return SafeOptional.empty();
        }
        int tag = data[at++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            do {
                if (at >= to) {
                    return SafeOptional.empty();
                }
                tag = (tag << 8) | (data[at] & 0xFF);
            } while ((data[at++] & 0x80) != 0);
        }
        if (at >= to) {
            return SafeOptional.empty();
        }
        int length = data[at++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            if (count > 3 || at + count > to) {
                return SafeOptional.empty();
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[at++] & 0xFF);
            }
        } else if (length == 0x80) {
            return SafeOptional.empty();
        }
        return at + length > to ? SafeOptional.<TlvEntry>empty() : SafeOptional.of(new TlvEntry(tag, at, length));
    }
}

package app.keystore;

/**
 * The BER-TLV header of the object that starts at an offset (AkeKeysetCollection.parse): its tag and
 * where the object ends. Written from its caller.
 */
public final class ObjectHeader {
    private ObjectHeader() {
    }

    public static final class Result {
        public final int tag;
        /** The end of the object in the buffer (offset + header + value length), not its size. */
        public final int length;

        Result(int tag, int length) {
            this.tag = tag;
            this.length = length;
        }
    }

    /** Empty when the header is cut short, its length form is not 1 to 4 bytes, or the value runs past the end. */
    public static SafeOptional<Result> read(byte[] data, int offset) {
        int pos = offset;
        if (pos >= data.length) {
            return SafeOptional.empty();
        }
        int tag = data[pos++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            int next;
            do {
                if (pos >= data.length) {
                    return SafeOptional.empty();
                }
                next = data[pos++] & 0xFF;
                tag = (tag << 8) | next;
            } while ((next & 0x80) != 0);
        }
        if (pos >= data.length) {
            return SafeOptional.empty();
        }
        int length = data[pos++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            if (count > 4 || pos + count > data.length) {
                return SafeOptional.empty();
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[pos++] & 0xFF);
            }
        } else if (length == 0x80) {
            return SafeOptional.empty();
        }
        long end = (long) pos + length;
        if (length < 0 || end > data.length) {
            return SafeOptional.empty();
        }
        return SafeOptional.of(new Result(tag, (int) end));
    }
}

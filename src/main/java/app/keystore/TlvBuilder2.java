/*
 * Builds tag-length-value byte sequences in an internal buffer, in the order the calls are made.
 * Each writer returns the builder so calls can chain. A nested builder's bytes are copied in at
 * call time, prefixed with its size at that moment.
 */
package app.keystore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TlvBuilder2 {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Counts leading zero bytes in a 4-byte big-endian value, stopping at three so at least one
     * byte remains. For example, 00 00 00 00 gives 3.
     */
    private static int zeroPrefixLength(byte[] buffer) {
        int i = 0;
        while (i < 3 && buffer[i] == 0) {
            ++i;
        }
        return i;
    }

    public static TlvBuilder2 create() {
        return new TlvBuilder2();
    }

    private static void writeBytes(ByteArrayOutputStream stream, byte[] buffer) {
        stream.write(buffer, 0, buffer.length);
    }

    private void appendStream(ByteArrayOutputStream source) {
        try {
            source.writeTo(this.buffer);
        } catch (IOException e) {
            // ByteArrayOutputStream doesn't throw IOException
        }
    }

    public TlvBuilder2 raw(byte[] value) {
        writeBytes(this.buffer, value);
        return this;
    }

    public TlvBuilder2 writeLength(int value, int minimumBytes) {
        // Short form uses a single byte and applies only when one byte is allowed and the value
        // fits in seven bits.
        if (minimumBytes == 1 && value < 0x80) {
            this.buffer.write(value);
        } else {
            byte[] bytes = ByteBuffer.allocate(4).putInt(value).array();
            // For example, 0x1234 with minimumBytes 1 has 2 leading zeros, so keepFrom = min(4, 2)
            // = 2 and it writes 82 12 34. Value 5 with minimumBytes 3 gives keepFrom = min(2, 3) =
            // 2 and writes 82 00 05.
            int keepFrom = Math.min(4 - minimumBytes + 1, zeroPrefixLength(bytes));
            int encodedLength = 4 - keepFrom;
            this.buffer.write(0x80 + encodedLength);
            this.buffer.write(bytes, keepFrom, encodedLength);
        }
        return this;
    }

    public TlvBuilder2 writeByte(byte value) {
        this.buffer.write(value);
        return this;
    }

    public TlvBuilder2 tlv(int tag, TlvBuilder2 value) {
        this.writeTag(tag);
        // Uses the nested builder's size now; bytes written to it later are neither counted nor
        // copied.
        this.writeLength(value.buffer.size(), 1);
        this.appendStream(value.buffer);
        return this;
    }

    public TlvBuilder2 append(TlvBuilder2 value) {
        this.appendStream(value.buffer);
        return this;
    }

    public TlvBuilder2 tlv(int tag, byte[] value) {
        this.writeTag(tag);
        this.writeLength(value.length, 1);
        writeBytes(this.buffer, value);
        return this;
    }

    public TlvBuilder2 writeTag(int tag) {
        // Writes the tag's big-endian bytes without leading zeros, but keeps at least one byte.
        // For example, 0x5F20 becomes 5F 20 and tag 0 becomes 00.
        byte[] bytes = ByteBuffer.allocate(4).putInt(tag).array();
        int start = zeroPrefixLength(bytes);
        this.buffer.write(bytes, start, bytes.length - start);
        return this;
    }

    public byte[] toByteArray() {
        return this.buffer.toByteArray();
    }

    public int size() {
        return this.buffer.size();
    }

    public TlvBuilder2 write(byte[] buffer, int offset, int length) {
        this.buffer.write(buffer, offset, length);
        return this;
    }
}

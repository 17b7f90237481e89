/*
 * Wraps a byte array in a ByteArrayInputStream and hands out fixed-length chunks in order, each
 * read moving past the bytes it returns.
 */
package app.keystore;

import java.io.ByteArrayInputStream;

public class ByteReader {
    private final ByteArrayInputStream stream;

    public ByteReader(byte[] data) {
        this.stream = new ByteArrayInputStream(data);
    }

    public byte[] readBytes(int length) {
        // A short read throws IndexOutOfBoundsException naming the requested and remaining sizes,
        // instead of returning a partly filled array.
        if (stream.available() < length) {
            throw new IndexOutOfBoundsException(length + StringDecoder.decodeA("", (char) (CharKeyC.nextInt() ^ 0xb86ed709), (char) (CharKeyC.nextInt() ^ 0xb86ed7ac)) + stream.available() + StringDecoder.decodeB("", (char) (XorKeySourceB.nextInt() ^ 0x58d050d5), (char) (CharKeyB.nextInt() ^ 0xe5c6040), (char) (CharKeyC.nextInt() ^ 0xb86ed7a9)));
        }
        byte[] output = new byte[length];
        stream.read(output, 0, length);
        return output;
    }
}

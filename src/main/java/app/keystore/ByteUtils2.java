package app.keystore;

import java.io.ByteArrayOutputStream;

/** Byte-array helpers of the vault's command and key code. */
public final class ByteUtils2 {
    private ByteUtils2() {
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Big-endian. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}

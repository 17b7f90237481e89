package com.assaabloy.mobilekeys.common.tools;

/** Big-endian encoding of numbers. */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}

package com.assaabloy.stg.aadcp.thingrpc.common.cut;

/**
 * Little-endian integer packing.
 */
public final class Bytes {

    private Bytes() {
    }

    public static int bytesToIntLE(byte[] src, int off) {
        return unsigned(src[off])
                | unsigned(src[off + 1]) << 8
                | unsigned(src[off + 2]) << 16
                | unsigned(src[off + 3]) << 24;
    }

    public static void intToBytesLE(int value, byte[] dst, int off) {
        dst[off] = (byte) value;
        dst[off + 1] = (byte) (value >>> 8);
        dst[off + 2] = (byte) (value >>> 16);
        dst[off + 3] = (byte) (value >>> 24);
    }

    public static void shortToBytesLE(int value, byte[] dst, int off) {
        dst[off] = (byte) value;
        dst[off + 1] = (byte) (value >>> 8);
    }

    /**
     * @return the byte as 0..255
     */
    public static int unsigned(byte b) {
        return b & 0xff;
    }
}

package com.assaabloy.stg.aadcp.thingrpc.common.cut;

import java.util.Arrays;

/**
 * Byte array slicing and joining.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    /**
     * @return a copy of a[from, toExclusive)
     */
    public static byte[] range(byte[] a, int from, int toExclusive) {
        if (from < 0 || toExclusive > a.length || from > toExclusive) {
            throw new IllegalArgumentException("bad range " + from + ".." + toExclusive + " of " + a.length);
        }
        return Arrays.copyOfRange(a, from, toExclusive);
    }

    /**
     * @return a followed by b
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}

package com.assaabloy.mobilekeys.common.tools;

/** Defensive copies of arrays (null stays null). */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copy(byte[] array) {
        return array == null ? null : array.clone();
    }

    public static byte[][] copy(byte[][] arrays) {
        if (arrays == null) {
            return null;
        }
        byte[][] result = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; i++) {
            result[i] = copy(arrays[i]);
        }
        return result;
    }
}

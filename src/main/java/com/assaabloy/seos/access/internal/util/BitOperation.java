package com.assaabloy.seos.access.internal.util;

/** Bit tests on single bytes. */
public final class BitOperation {
    private BitOperation() {
    }

    /** Whether bit {@code bit} (0 = least significant) of the byte is set. */
    public static boolean isBitSet(byte value, int bit) {
        return ((value >> bit) & 1) != 0;
    }

    /** The value with bit {@code bit} set or cleared. */
    public static int setBit(int value, int bit, boolean set) {
        return set ? value | (1 << bit) : value & ~(1 << bit);
    }

    /** The low byte of a value that {@link #setBit} gave. */
    public static byte normalize(int value) {
        return (byte) value;
    }
}

/*
 * Holds byte and int constants named after their hex values for use elsewhere in the package; the
 * private constructor blocks instantiation.
 */
package app.keystore;

public final class ProtocolConstants {
    private ProtocolConstants() {
    }

    public static final byte BYTE_41 = 0x41;
    public static final byte BYTE_0D = 0x0D;
    public static final byte BYTE_A5 = (byte) 0xA5;
    public static final byte BYTE_06 = 0x06;

    public static final byte BYTE_87 = (byte) 0x87;
    public static final byte BYTE_ED = (byte) 0xED;
    /**
     * BYTE_VALUE_COUNT and MAX_SHORT_LENGTH are both 256, the count of distinct byte values, and
     * MAX_UNSIGNED_SHORT is the largest 16-bit unsigned value.
     */
    public static final int BYTE_VALUE_COUNT = 256;
    public static final byte BYTE_CB = (byte) 0xCB;
    public static final byte BYTE_15 = (byte) 0x15;
    public static final byte BYTE_80 = (byte) 0x80;
    public static final byte BYTE_A4 = (byte) 0xA4;
    public static final byte BYTE_C0 = (byte) 0xC0;
    public static final int MAX_SHORT_LENGTH = 256;
    public static final byte BYTE_E6 = (byte) 0xE6;
    public static final byte BYTE_DB = (byte) 0xDB;

    public static final byte BYTE_00 = 0x00;
    public static final int MAX_UNSIGNED_SHORT = 65535;
}

package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.internal.util.HexUtils;

/** The two status bytes (SW1 SW2) that end an APDU response (ISO/IEC 7816-4). Known values parse to the constants. */
public final class StatusWord {
    public static final StatusWord NO_ERROR = new StatusWord(0x90, 0x00);
    public static final StatusWord BYTES_REMAINING = new StatusWord(0x61, 0x00);
    public static final StatusWord WRONG_LENGTH = new StatusWord(0x67, 0x00);
    public static final StatusWord SECURITY_STATUS_NOT_SATISFIED = new StatusWord(0x69, 0x82);
    public static final StatusWord CONDITIONS_NOT_SATISFIED = new StatusWord(0x69, 0x85);
    public static final StatusWord COMMAND_NOT_ALLOWED = new StatusWord(0x69, 0x86);
    public static final StatusWord SECURE_MESSAGING_OBJECT_MISSING = new StatusWord(0x69, 0x87);
    public static final StatusWord SECURE_MESSAGING_INCORRECT = new StatusWord(0x69, 0x88);
    public static final StatusWord WRONG_DATA = new StatusWord(0x6A, 0x80);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A, 0x82);
    public static final StatusWord FILE_FULL = new StatusWord(0x6A, 0x84);
    public static final StatusWord INCORRECT_P1P2 = new StatusWord(0x6A, 0x86);
    public static final StatusWord INS_NOT_SUPPORTED = new StatusWord(0x6D, 0x00);
    public static final StatusWord UNKNOWN = new StatusWord(0x6F, 0x00);

    private static final StatusWord[] KNOWN = {NO_ERROR, BYTES_REMAINING, WRONG_LENGTH, SECURITY_STATUS_NOT_SATISFIED,
            CONDITIONS_NOT_SATISFIED, COMMAND_NOT_ALLOWED, SECURE_MESSAGING_OBJECT_MISSING, SECURE_MESSAGING_INCORRECT,
            WRONG_DATA, FILE_NOT_FOUND, FILE_FULL, INCORRECT_P1P2, INS_NOT_SUPPORTED, UNKNOWN};

    private final byte sw1;
    private final byte sw2;

    private StatusWord(int sw1, int sw2) {
        this.sw1 = (byte) sw1;
        this.sw2 = (byte) sw2;
    }

    /** The last two bytes of the given array; fewer than two bytes give UNKNOWN. */
    public static StatusWord parse(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return UNKNOWN;
        }
        StatusWord parsed = new StatusWord(bytes[bytes.length - 2], bytes[bytes.length - 1]);
        for (StatusWord known : KNOWN) {
            if (known.equals(parsed)) {
                return known;
            }
        }
        return parsed;
    }

    /** 61xx: so many response bytes remain for a GET RESPONSE. */
    public static StatusWord bytesRemaining(byte count) {
        return count == 0 ? BYTES_REMAINING : new StatusWord(0x61, count);
    }

    public byte[] toBytes() {
        return new byte[]{sw1, sw2};
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    boolean isBytesRemaining() {
        return sw1 == (byte) 0x61;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StatusWord && ((StatusWord) other).sw1 == sw1 && ((StatusWord) other).sw2 == sw2;
    }

    @Override
    public int hashCode() {
        return ((sw1 & 0xFF) << 8) | (sw2 & 0xFF);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}

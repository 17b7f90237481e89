package com.assaabloy.seos.access.domain;

/** The OTP counter: an unsigned big-endian number. */
public final class OtpCounter extends DataObject {
    public static final SeosTag TAG = new SeosTag(0xDF23);

    public OtpCounter(byte[] data) {
        super(TAG, data);
    }

    public long counter() {
        long counter = 0;
        for (byte b : seosData()) {
            counter = (counter << 8) | (b & 0xFF);
        }
        return counter;
    }
}

package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.HexUtils;

/** A one-time password as the vault generates it: one byte per decimal digit, or the raw MAC when no digits are set. */
public final class OtpValue extends DataObject {
    public static final SeosTag TAG = new SeosTag(0xDF24);

    public OtpValue(byte[] data) {
        super(TAG, data);
    }

    /** The digits as text; data that are not all digits show as hex. */
    public String formatted() {
        StringBuilder text = new StringBuilder();
        for (byte b : seosData()) {
            if (b < 0 || b > 9) {
                return HexUtils.toHex(seosData());
            }
            text.append((char) ('0' + b));
        }
        return text.toString();
    }
}

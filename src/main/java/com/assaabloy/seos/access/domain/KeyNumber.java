package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.util.SeosException;

/**
 * A key slot of an ADF. Its key reference (P2 of SELECT and AUTHENTICATE) is the slot number, with bit 8 set
 * for the global ADF's keys; its keyset is stored under tag FF30 plus the slot number.
 */
public enum KeyNumber {
    KEY_0(0), KEY_1(1), KEY_2(2), KEY_3(3), KEY_4(4), KEY_5(5), KEY_6(6), KEY_7(7), KEY_8(8), KEY_9(9),
    KEY_GENESIS_AKE(0x0F);

    private static final int GLOBAL_BIT = 0x80;
    private static final int KEYSET_TAG_BASE = 0xFF30;

    private final int number;

    KeyNumber(int number) {
        this.number = number;
    }

    public byte keyReference(boolean global) {
        return (byte) (global ? number | GLOBAL_BIT : number);
    }

    public SeosTag seosTag() {
        return new SeosTag(KEYSET_TAG_BASE + number);
    }

    public static KeyNumber fromKeyRef(byte keyRef) {
        int number = keyRef & ~GLOBAL_BIT & 0xFF;
        for (KeyNumber keyNumber : values()) {
            if (keyNumber.number == number) {
                return keyNumber;
            }
        }
        throw new SeosException("Unknown key reference " + (keyRef & 0xFF));
    }

    public static boolean isGlobalKeyRef(byte keyRef) {
        return (keyRef & GLOBAL_BIT) != 0;
    }

    public static boolean isKeysetTag(SeosTag tag) {
        for (KeyNumber keyNumber : values()) {
            if (keyNumber.seosTag().equals(tag)) {
                return true;
            }
        }
        return false;
    }
}

package com.assaabloy.mobilekeys.common.tools;

import app.keystore.HexCodec;

/** Hex text to and from bytes; the work is done by {@link HexCodec}. */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        return HexCodec.bytesToHex(bytes);
    }

    public static String toHex(byte value) {
        return HexCodec.bytesToHex(new byte[]{value});
    }

    public static byte[] toBytes(String hex) {
        return HexCodec.hexToBytes(hex);
    }
}

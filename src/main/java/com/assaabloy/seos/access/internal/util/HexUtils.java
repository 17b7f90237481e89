package com.assaabloy.seos.access.internal.util;

/** Hex text to and from bytes for the Seos access layer; the same work as the mobile-keys tools' HexUtils. */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(bytes);
    }

    public static String toHex(byte value) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(value);
    }

    public static byte[] toBytes(String hex) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes(hex);
    }
}

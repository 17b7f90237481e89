package com.assaabloy.seos.access.util;

/**
 * Constants of the Seos applet. The applet's AID is hidden in the code that names it; this build uses its own
 * AID from the proprietary range (F0, then "SEOS" and a version), which the local vault answers to.
 */
public final class SeosConstants {
    private static final byte[] SEOS_APPLET_AID = {(byte) 0xF0, 0x53, 0x45, 0x4F, 0x53, 0x00, 0x01};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }
}

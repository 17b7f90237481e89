package com.assaabloy.mobilekeys.api.hce;

/**
 * Settings of openings over NFC (host card emulation).
 */
public class NfcParameters {
    private final int timeout;

    public NfcParameters(int timeout) {
        this.timeout = timeout;
    }

    /**
     * How long, in milliseconds, an NFC session may stay idle.
     */
    public int timeout() {
        return timeout;
    }
}

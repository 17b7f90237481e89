package com.assaabloy.mobilekeys.api.ble;

/**
 * The RSSI limits a reader advertises for its opening types.
 */
public class RssiConfiguration {

    private final int applicationSpecific;

    public RssiConfiguration(int applicationSpecific) {
        this.applicationSpecific = applicationSpecific;
    }

    /**
     * The RSSI limit for application-specific openings.
     */
    public int applicationSpecific() {
        return applicationSpecific;
    }
}

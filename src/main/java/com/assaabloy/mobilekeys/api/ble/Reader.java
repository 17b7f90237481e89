package com.assaabloy.mobilekeys.api.ble;

/**
 * A reader (lock) found by the scan: its address, its scan response data and the RSSI limits it
 * advertises. The scan keeps the advertised values current.
 */
public class Reader extends Device {

    protected byte[] scanResponseData = new byte[0];
    protected RssiConfiguration rssiLimits = new RssiConfiguration(0);
    protected boolean networkSupported;
    protected String networkAddress;
    protected boolean enhancedTapSupported;

    public Reader(String name, String address) {
        super(name, address);
    }

    public byte[] getOptionalScanResponseData() {
        return scanResponseData;
    }

    public RssiConfiguration getRssiConfiguration() {
        return rssiLimits;
    }

    public boolean isNetworkSupported() {
        return networkSupported;
    }

    public String networkAddress() {
        return networkAddress;
    }

    public boolean isEnhancedTapSupported() {
        return enhancedTapSupported;
    }
}

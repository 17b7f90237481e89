package com.assaabloy.mobilekeys.api.ble;

/**
 * Makes, for each reader the scan finds, the filter its signal strength goes through.
 */
public interface SignalFilterCreator {

    /**
     * Turns each measured RSSI into the value the reader is judged by.
     */
    interface SignalFilter {
        int filter(int rssi);
    }

    SignalFilter createFilter(String readerAddress);
}

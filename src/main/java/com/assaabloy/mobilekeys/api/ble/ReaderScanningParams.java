package com.assaabloy.mobilekeys.api.ble;

/**
 * How scanned readers are judged. By default each reader's signal is taken as measured.
 */
public class ReaderScanningParams {

    private final SignalFilterCreator signalFilterCreator = readerAddress -> rssi -> rssi;

    public SignalFilterCreator getSignalFilterCreator() {
        return signalFilterCreator;
    }
}

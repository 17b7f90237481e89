package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import java.util.List;

/**
 * Scanning for readers and opening them, by BLE, NFC (host card emulation) or a network reader.
 */
public interface ReaderConnectionController {
    void startScanning();

    void startForegroundScanning(Notification notification);

    void stopScanning();

    boolean isScanning();

    boolean isConnected();

    List<Reader> listReaders();

    int countReaders();

    void openReader(Reader reader, OpeningType type);

    void openNetworkReader(String url);

    void enableHce();

    void disableHce();

    void enableNetworkOpeningsViaNfc();

    void disableNetworkOpeningsViaNfc();

    ScanConfiguration getScanConfiguration();

    NfcParameters getNfcParameters();

    NetworkParameters getNetworkParameters();
}

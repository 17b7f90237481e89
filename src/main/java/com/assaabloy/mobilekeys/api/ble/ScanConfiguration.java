package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.keystore.BeaconConfig;

/**
 * What the SDK scans for and how it opens readers: the opening triggers, the lock service codes
 * whose readers it looks for, the Bluetooth roles, the handover after an opening and the reader
 * connection settings.
 */
public class ScanConfiguration implements BeaconConfig {

    // The Bluetooth base UUID's low half; a lock service code takes the high 32 bits.
    private static final long BASE_UUID_LOW = 0x800000805F9B34FBL;

    private final OpeningTriggerMediator rootOpeningTrigger;
    private final Map<Integer, ServiceUuids> lockServiceCodeUuids;
    private final BleHandover bleHandover;
    private final boolean connectingToReaderStopsScanning;
    private final BluetoothMode bluetoothMode;
    private final ReaderConnectionParams readerConnectionParams = new ReaderConnectionParams();
    private final ReaderScanningParams readerScanningParams = new ReaderScanningParams();

    private ScanConfiguration(Builder builder) {
        rootOpeningTrigger = new OpeningTriggerMediator(builder.openingTriggers);
        Map<Integer, ServiceUuids> uuids = new LinkedHashMap<>();
        for (int code : builder.lockServiceCodes) {
            uuids.put(code, new ServiceUuids(uuidOf(code, 0x1000), uuidOf(code, 0x1001),
                    uuidOf(code, 0x1002), uuidOf(code, 0x1003)));
        }
        lockServiceCodeUuids = Collections.unmodifiableMap(uuids);
        bleHandover = builder.bleHandover;
        connectingToReaderStopsScanning = builder.connectingToReaderStopsScanning;
        bluetoothMode = builder.bluetoothMode;
    }

    private static UUID uuidOf(int lockServiceCode, int part) {
        return new UUID(((long) lockServiceCode << 32) | part, BASE_UUID_LOW);
    }

    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public ReaderConnectionParams getReaderConnectionParams() {
        return readerConnectionParams;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    public BleHandover getBleHandover() {
        return bleHandover;
    }

    public boolean connectingToReaderStopsScanning() {
        return connectingToReaderStopsScanning;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public boolean allowBackgroundScanning() {
        return false;
    }

    @Override
    public Map<Integer, ServiceUuids> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    @Override
    public boolean isUwbRangingEnabled() {
        return false;
    }

    @Override
    public ScanSettings scanSettings() {
        return null;
    }

    @Override
    public ScanMode scanMode() {
        return ScanMode.OPTIMIZE_POWER_CONSUMPTION;
    }

    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    @Override
    public long scanTimeout() {
        return 10000L;
    }

    @Override
    public long scanCleanupInterval() {
        return 1000L;
    }

    @Override
    public RssiSensitivity rssiSensitivity() {
        return RssiSensitivity.NORMAL;
    }

    @Override
    public byte[] defaultAdvertisementVendorData() {
        return null;
    }

    public static class Builder {

        private final List<? extends OpeningTrigger> openingTriggers;
        private final int[] lockServiceCodes;
        private BleHandover bleHandover;
        private boolean connectingToReaderStopsScanning = true;
        private BluetoothMode bluetoothMode = BluetoothMode.CENTRAL;

        public Builder(List<? extends OpeningTrigger> openingTriggers, int... lockServiceCodes) {
            this.openingTriggers = openingTriggers;
            this.lockServiceCodes = lockServiceCodes;
        }

        public Builder setBleHandover(BleHandover bleHandover) {
            this.bleHandover = bleHandover;
            return this;
        }

        public Builder setConnectingToReaderStopsScanning(boolean connectingToReaderStopsScanning) {
            this.connectingToReaderStopsScanning = connectingToReaderStopsScanning;
            return this;
        }

        public Builder setBluetoothMode(BluetoothMode bluetoothMode) {
            this.bluetoothMode = bluetoothMode;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}

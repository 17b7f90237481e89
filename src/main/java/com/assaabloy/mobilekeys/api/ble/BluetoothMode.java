package com.assaabloy.mobilekeys.api.ble;

/**
 * The roles the phone takes: central (it scans and connects) and peripheral (it advertises).
 */
public enum BluetoothMode {
    CENTRAL(true, false),
    PERIPHERAL(false, true),
    DUAL(true, true);

    public final boolean central;
    public final boolean peripheral;

    BluetoothMode(boolean central, boolean peripheral) {
        this.central = central;
        this.peripheral = peripheral;
    }
}

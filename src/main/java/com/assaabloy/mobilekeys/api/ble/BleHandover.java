package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

/**
 * Takes over a reader's GATT connection after the opening exchange ended: the connector hands the
 * open connection to {@link #onGattHandover} and from then on reports GATT events to the callback
 * given here.
 */
public abstract class BleHandover {

    private final BluetoothGattCallback bluetoothGattCallback;

    public BleHandover(BluetoothGattCallback bluetoothGattCallback) {
        this.bluetoothGattCallback = bluetoothGattCallback;
    }

    public BluetoothGattCallback getBluetoothGattCallback() {
        return bluetoothGattCallback;
    }

    public abstract void onGattHandover(BluetoothGatt gatt);
}

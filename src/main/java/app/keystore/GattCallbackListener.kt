package app.keystore

import android.bluetooth.BluetoothGatt

/**
 * Told when a GATT event, run on the BLE task queue, fails.
 */
interface GattCallbackListener {

    fun onGattError(gatt: BluetoothGatt, e: ConnectionException)
}

package app.keystore

import android.bluetooth.BluetoothDevice

/**
 * Run on the BLE task queue when the reader connected or went away: hands it to the callback's [GattConnection].
 */
class ConnectionStateTask(
    private val callback: ServerCallback,
    private val newState: Int, private val device: BluetoothDevice
) : Runnable {

    override fun run() {
        callback.connection.onConnectionStateChange(device, newState)
    }
}

package app.keystore

import android.bluetooth.BluetoothDevice

/**
 * Run on the BLE task queue when the reader unsubscribed: hands it to the callback's [GattConnection].
 */
class DescriptorDisableTask(
    private val callback: ServerCallback,
    private val device: BluetoothDevice
) : Runnable {

    override fun run() {
        callback.connection.onUnsubscribed(device)
    }
}

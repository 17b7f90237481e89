package app.keystore

import android.bluetooth.BluetoothDevice

/**
 * Run on the BLE task queue when a notification went out: hands it to the callback's [GattConnection].
 */
class NotificationSentTask(
    private val callback: ServerCallback,
    private val status: Int, private val device: BluetoothDevice
) : Runnable {

    override fun run() {
        callback.connection.onNotificationSent(device, status)
    }
}

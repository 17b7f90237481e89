package app.keystore

import android.bluetooth.BluetoothDevice

/**
 * Run on the BLE task queue when the reader wrote a packet: hands it to the callback's [GattConnection].
 */
class CharacteristicWriteTask(
    private val callback: ServerCallback,
    private val device: BluetoothDevice, private val value: ByteArray
) : Runnable {

    override fun run() {
        callback.connection.onDataReceived(device, value)
    }
}

package app.keystore

import android.bluetooth.BluetoothDevice

/**
 * Run on the BLE task queue when the reader changed the MTU: hands it to the callback's [GattConnection].
 */
class MtuChangedTask(
    private val callback: ServerCallback,
    private val mtu: Int, private val device: BluetoothDevice
) : Runnable {

    override fun run() {
        callback.connection.onMtuChanged(mtu)
    }
}

package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattDescriptor

/**
 * Run on the BLE task queue when the reader subscribed to notifications: hands it to the callback's [GattConnection].
 */
class DescriptorEnableTask(
    private val callback: ServerCallback,
    private val device: BluetoothDevice, private val descriptor: BluetoothGattDescriptor
) : Runnable {

    override fun run() {
        callback.connection.onSubscribed(device, descriptor.characteristic)
    }
}

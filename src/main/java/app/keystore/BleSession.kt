/*
 * Exposes one device's session as a callable sink for byte arrays.
 */
package app.keystore

import android.bluetooth.BluetoothDevice

class BleSession(
    val gattConnection: GattConnection,
    val channelWriter: ChannelWriter,
    val device: BluetoothDevice
) : (ByteArray) -> Unit {
    override fun invoke(bs: ByteArray) {
        // Each call queues one task holding this session and the given bytes.
        gattConnection.bluetoothManager.enqueue(TransmitTask(this@BleSession, bs))
    }
}

package app.keystore

import android.bluetooth.BluetoothDevice

class BleSession(
    private val gattConnection: GattConnection,
    private val channelWriter: ChannelWriter,
    private val device: BluetoothDevice
) : (ByteArray) -> Unit {
    /**
     * Each call wraps this session and the bytes in a new TransmitTask.
     */
    override fun invoke(bs: ByteArray) {
        gattConnection.bluetoothManager.subscribe(TransmitTask(this@BleSession, bs))
    }
}

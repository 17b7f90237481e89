package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothProfile
import com.assaabloy.mobilekeys.api.ble.SessionState

/**
 * A reader's connection to the phone when the phone is the GATT server (the peripheral role):
 * the reader connects, subscribes to the characteristic and writes its packets to it; the
 * phone's packets go back as notifications, one at a time. The events come from
 * [ServerCallback] on the BLE task queue ([bluetoothManager]); the central role's counterpart
 * is [BaseGattConnector].
 */
class GattConnection(
    val bluetoothManager: TaskQueue,
    private val server: BluetoothGattServer,
    private val writer: ChannelWriter
) {

    var state = SessionState.CLOSED
        private set
    private var device: BluetoothDevice? = null
    private var characteristic: BluetoothGattCharacteristic? = null

    fun onConnectionStateChange(device: BluetoothDevice, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.device = device
            state = SessionState.CONNECTED
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && device == this.device) {
            release()
        }
    }

    fun onMtuChanged(mtu: Int) {
        writer.onMtuChanged(mtu)
    }

    /** The reader subscribed to [characteristic]: what is queued can go. */
    fun onSubscribed(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic) {
        this.characteristic = characteristic
        state = SessionState.SUBSCRIBING
        transmit(writer, device.address)
    }

    /** The reader unsubscribed: nothing is notified until it subscribes again; what is queued stays. */
    fun onUnsubscribed(device: BluetoothDevice) {
        if (device != this.device) return
        characteristic = null
        state = SessionState.CONNECTED
    }

    fun onDataReceived(device: BluetoothDevice, value: ByteArray) {
        if (device != this.device) return
        writer.beginRead()
        writer.onReceive(value)
        transmit(writer, device.address)
    }

    fun onNotificationSent(device: BluetoothDevice, status: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            release()
            return
        }
        transmit(writer, device.address)
    }

    /** Sends the next packet of [writer] to the reader at [address], or waits for the reader. */
    fun transmit(writer: ChannelWriter, address: String) {
        val device = this.device?.takeIf { it.address == address } ?: return
        val characteristic = this.characteristic ?: return
        if (writer.isIdle()) {
            state = SessionState.TRANSMIT
            characteristic.value = writer.poll()
            server.notifyCharacteristicChanged(device, characteristic, false)
        } else {
            state = SessionState.RECEIVE
        }
    }

    fun release() {
        writer.release()
        device = null
        characteristic = null
        state = SessionState.CLOSED
    }

    companion object {
        @JvmStatic
        fun getState(connection: GattConnection): SessionState = connection.state

        @JvmStatic
        fun transmit(connection: GattConnection, writer: ChannelWriter, address: String) =
            connection.transmit(writer, address)

        @JvmStatic
        fun release(connection: GattConnection) = connection.release()
    }
}

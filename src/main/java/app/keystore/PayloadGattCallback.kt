package app.keystore

import android.bluetooth.BluetoothGatt

import com.assaabloy.mobilekeys.api.ble.SessionState

/**
 * A GATT callback that writes a payload once the GATT is ready.
 */
internal class PayloadGattCallback(
    private val handler: GattPayloadHandler,
    private val bytes: ByteArray,
    gatt: BluetoothGatt,
    listener: GattCallbackListener,
) : GattCallbackBase(gatt, listener) {
    override fun handle(gatt: BluetoothGatt) {
        handler.channelWriter.sendRaw(bytes)
        // Close the session unless it is still transmitting.
        if (handler.connector.state != SessionState.TRANSMIT) {
            handler.connector.sendNext(gatt)
        }
    }
}

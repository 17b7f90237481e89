/*
 * Serves as a ByteArray callback that turns each received payload into a PayloadGattCallback
 * queued on the connector's store.
 */
package app.keystore

import android.bluetooth.BluetoothGatt

class GattPayloadHandler(
    @JvmField val connector: BaseGattConnector,
    @JvmField val channelWriter: ChannelWriter,
    @JvmField val gatt: BluetoothGatt
) : (ByteArray) -> Unit {

    override fun invoke(value: ByteArray) {
        writeData(value)
    }

    fun writeData(value: ByteArray) {
        // The queued callback receives this handler, the payload, gatt and connector.
        connector.store
            .enqueue(PayloadGattCallback(this, value, gatt, connector))
    }
}

package app.keystore

import android.bluetooth.BluetoothGatt

/**
 * The reader notified a value: hands it to the connector of a [SessionGattCallback].
 */
class CharacteristicChangedEvent(
    private val owner: SessionGattCallback,
    private val value: ByteArray,
    private val gatt: BluetoothGatt,
    eventGatt: BluetoothGatt,
    listener: GattCallbackListener
) : GattCallbackBase(eventGatt, listener) {

    override fun handle(gatt: BluetoothGatt) {
        owner.session.onDataReceived(gatt, value)
    }
}

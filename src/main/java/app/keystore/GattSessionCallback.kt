package app.keystore

import android.bluetooth.BluetoothGatt

/**
 * A GATT callback that hands the ready GATT to the session of a [SessionGattCallback].
 */
internal class GattSessionCallback(
    private val session: SessionGattCallback,
    private val targetGatt: BluetoothGatt,
    gatt: BluetoothGatt,
    listener: GattCallbackListener,
) : GattCallbackBase(gatt, listener) {
    override fun handle(gatt: BluetoothGatt) {
        session.session.sendNext(gatt)
    }
}

/*
 * Forwards a services-discovered callback to the owner's session, tagged with this handler's
 * index.
 */
package app.keystore

import android.bluetooth.BluetoothGatt

class ConnectedGattHandler(
    val owner: SessionGattCallback,
    val index: Int,
    val gatt: BluetoothGatt,
    connectedGatt: BluetoothGatt?,
    listener: GattCallbackListener
) : GattCallbackBase(connectedGatt, listener) {

    /**
     * Passes the callback's gatt argument, not the gatt field, together with index.
     */
    override fun handle(gatt: BluetoothGatt) {
        owner.session.onServicesDiscovered(gatt, index)
    }


}

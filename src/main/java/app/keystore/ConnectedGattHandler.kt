package app.keystore

import android.bluetooth.BluetoothGatt

class ConnectedGattHandler(
    val owner: ConnectionOwner,
    val index: Int,
    val gatt: BluetoothGatt,
    connectedGatt: BluetoothGatt?,
    listener: GattCallbackListener
) : GattCallbackBase(connectedGatt, listener) {

    override fun onConnected(gatt: BluetoothGatt) {
        owner.connector().attach(gatt, index)
    }


}

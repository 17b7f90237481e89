package app.keystore

import android.bluetooth.BluetoothGatt

class GattEventForwarder(
   val session: GattSession,
   val status: Int,
   val newState: Int,
   val gatt: BluetoothGatt,
   targetGatt: BluetoothGatt,
   callback: GattOperationCallback
) : GattCallbackBase(targetGatt, callback) {

    override fun onConnectionChanged(gatt: BluetoothGatt) {
       session.getSession().handleConnectionChange(gatt, status, newState)
    }
 }

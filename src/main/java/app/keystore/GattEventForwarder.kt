/*
 * Passes the stored status and newState values to the session's onMtuChanged.
 */
package app.keystore

import android.bluetooth.BluetoothGatt

class GattEventForwarder(
   val session: SessionGattCallback,
   val status: Int,
   val newState: Int,
   val gatt: BluetoothGatt,
   targetGatt: BluetoothGatt,
   callback: GattCallbackListener
) : GattCallbackBase(targetGatt, callback) {

    /**
     * Uses the gatt given to handle, not the gatt field.
     */
    override fun handle(gatt: BluetoothGatt) {
       session.session.onMtuChanged(gatt, status, newState)
    }
 }

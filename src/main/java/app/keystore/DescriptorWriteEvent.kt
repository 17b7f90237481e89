/*
 * Wraps a GATT descriptor-write callback as a queued event that asks the session to send its next
 * item.
 */
package app.keystore

import android.bluetooth.BluetoothGatt

class DescriptorWriteEvent(val owner: SessionGattCallback, val gatt: BluetoothGatt, eventSource: BluetoothGatt, listener: GattCallbackListener) : GattCallbackBase(eventSource, listener) {
    override fun handle(gatt: BluetoothGatt) {
        owner.session.sendNext(gatt)
    }

}

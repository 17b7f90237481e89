package app.keystore

import android.bluetooth.BluetoothGatt

class DescriptorWriteEvent(val owner: SessionGattCallback, val gatt: BluetoothGatt, eventSource: BluetoothGatt, listener: GattCallbackListener) : GattCallbackBase(eventSource, listener) {
    override fun handleGatt(gatt: BluetoothGatt) {
        owner.session.dispatchGatt(gatt)
    }

}

package app.keystore

import android.bluetooth.BluetoothGatt

/**
 * A GATT event taken off the binder thread: queued on the BLE task queue, it hands its GATT to
 * [handle]; a [ConnectionException] thrown there goes to the listener.
 */
abstract class GattCallbackBase(
    private val eventGatt: BluetoothGatt?,
    private val listener: GattCallbackListener
) : Runnable {

    abstract fun handle(gatt: BluetoothGatt)

    override fun run() {
        val gatt = eventGatt ?: return
        try {
            handle(gatt)
        } catch (e: ConnectionException) {
            listener.onGattError(gatt, e)
        }
    }
}

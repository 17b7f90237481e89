/*
 * Wraps a GATT connection-state change as an event; handling it forwards the captured status and
 * new state to the session held by the session callback.
 */
package app.keystore

import android.bluetooth.BluetoothGatt

class ConnectionStateEvent(
    private val sessionCallback: SessionGattCallback,
    private val status: Int,
    private val newState: Int,
    private val gatt: BluetoothGatt,
    callbackGatt: BluetoothGatt,
    listener: GattCallbackListener
) : GattCallbackBase(callbackGatt, listener) {

    /**
     * Forwards the gatt passed to handle, with the status and newState captured at construction.
     */
    override fun handle(gatt: BluetoothGatt) {
        sessionCallback.session.onConnectionStateChange(gatt, status, newState)
    }
}

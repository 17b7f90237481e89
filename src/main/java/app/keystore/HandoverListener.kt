/*
 * Acts as a GATT callback: on each connection it marks the session state HANDOVER, then passes the
 * GATT to the configured handover handler.
 */
package app.keystore

import android.bluetooth.BluetoothGatt
import com.assaabloy.mobilekeys.api.ble.SessionState

class HandoverListener(val session: BleReaderScanner) : (BluetoothGatt) -> Unit {

    fun handleGatt(gatt: BluetoothGatt) {
        session.sessionStateHolder.stateMachine.setState(SessionState.HANDOVER)
        session.scanConfiguration.bleHandover.onGattHandover(gatt)
    }

    override operator fun invoke(value: BluetoothGatt) = handleGatt(value)
}

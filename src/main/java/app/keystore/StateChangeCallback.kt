package app.keystore

import android.bluetooth.BluetoothGatt
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver

/**
 * Ends a connector's connection when Bluetooth is switched off under it.
 */
class StateChangeCallback(
    private val connector: BaseGattConnector,
    private val gatt: BluetoothGatt
) : BluetoothStateChangeReceiver.BluetoothStateChangedListener {

    override fun onBluetoothEnabled() {
    }

    override fun onBluetoothDisabling() {
        connector.disconnect()
    }

    override fun onBluetoothDisabled() {
        connector.closeGatt()
    }
}

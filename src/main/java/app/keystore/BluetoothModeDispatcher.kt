/*
 * Forwards Bluetooth mode changes and resets to a single optional listener; setListener replaces
 * any earlier one, and both dispatch methods do nothing while no listener is set.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

open class BluetoothModeDispatcher {
    private var listener: Listener? = null

    interface Listener {
        fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode)
        fun onReset()
    }

    fun dispatchModeChange(oldMode: BluetoothMode, newMode: BluetoothMode) {
        listener?.onModeChanged(oldMode, newMode)
    }

    fun setListener(listener: Listener) { this.listener = listener }

    fun clearListener() {
        listener = null
    }

    fun dispatchReset() {
        listener?.onReset()
    }
}

package app.keystore

import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.SessionState

/**
 * What a GATT connector tells of its connection to a reader.
 */
interface GattEventListener {

    fun onConnected(device: Device?, retriesLeft: Int)

    fun onDisconnected(device: Device?, state: SessionState)

    fun onClosed(device: Device?, state: SessionState)

    fun onStateChanged(state: SessionState)
}

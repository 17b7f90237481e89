/*
 * Sends raw bytes on a BLE session's channel writer, then starts a GATT transmit unless the
 * connection already reports the TRANSMIT state, which avoids starting a second transmit.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.SessionState

class TransmitTask (

    @JvmField val session: BleSession,
    @JvmField val data: ByteArray

): Runnable  {
    override fun run() {
        session.channelWriter.sendRaw(data)
        val connectionState = GattConnection.getState(session.gattConnection)

        if (connectionState !== SessionState.TRANSMIT) {
            GattConnection.transmit(session.gattConnection,
              session.channelWriter,
              session.device.address)
        }
    }
}

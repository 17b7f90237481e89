package app.keystore

import com.assaabloy.mobilekeys.api.ble.SessionState

class TransmitTask (

    @JvmField val session: BleSession,
    @JvmField val data: ByteArray

): Runnable  {
    override fun run() {
        session.writer.write(data)
        val connectionState = GattConnection.getState(session.connection)

        if (connectionState !== SessionState.TRANSMIT) {
            GattConnection.transmit(session.connection,
              session.writer,
              session.deviceAddress.address)
        }
    }
}

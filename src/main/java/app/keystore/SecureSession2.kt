/*
 * Specializes BaseCipher and passes every collaborator straight to it; the session reports ready
 * at once, sends a one-byte control alert, checks only the header of incoming records, and flushes
 * the control channel once a finished packet is complete.
 */
package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SecureSession2(connectionHandle: ConnectionHandle, packetSplitter: PacketSplitter,
                     deviceBroker: DeviceBroker, bleStore: BleStore, connectionPolicy: ConnectionPolicy2,
                     sessionStore: SessionStore, cipherSessionHolder: CipherSessionHolder,
                     sessionKeys: SessionKeys) : BaseCipher(connectionHandle, packetSplitter,
        deviceBroker, bleStore, connectionPolicy, sessionStore, cipherSessionHolder, sessionKeys) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(SecureSession2::class.java)
    }

    override fun onOpen() {
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun sendAlert() {
        // The alert goes out with the current session state attached.
        sessionChannel().send(ControlMessage(4.toByte()), sessionState())
    }

    override fun processRecord(header: RecordHeader, payload: ByteArray, mac: ByteArray) {
        checkHeader(header)
    }


    override fun handleFinished(packet: Packet) {
        // A partial packet leaves the control channel unflushed until the packet reports complete.
        if (packet.isComplete()) {
            controlChannel().flush()
        }
    }
}

/*
 * Provides a BaseCipher subclass that passes all its constructor arguments to the base class,
 * reports itself as unencrypted, and ignores open, handshake and packet events.
 */
package app.keystore

class CipherSession(
    connectionHandle: ConnectionHandle,
    sessionKey: SessionKey,
    deviceBroker: DeviceBroker,
    callbackScheduler: CallbackScheduler,
    connectionPolicy: ConnectionPolicy2,
    frame: Frame,
    cipherSessionHolder: CipherSessionHolder,
    cipherConfig: CipherConfig
) : BaseCipher(
    connectionHandle, sessionKey, deviceBroker, callbackScheduler, connectionPolicy, frame, cipherSessionHolder, cipherConfig
) {
    override fun isEncrypted() = false

    override fun onOpen() {
    }

    override fun onClose() {
        // Of this class's overrides, closing is the only one that acts: it resets whatever
        // sessionState() returns.
        sessionState().reset()
    }

    override fun onHandshake(handshake: Handshake, bytes: ByteArray, extra: ByteArray) {
    }

    override fun onPacket(packet: Packet) {}
}

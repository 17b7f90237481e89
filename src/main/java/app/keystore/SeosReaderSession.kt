package app.keystore

import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener
import com.assaabloy.mobilekeys.api.securesession.SecureSessionEvent
import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.communication.CommunicationChannel
import com.assaabloy.seos.access.ApduConnection
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * ReaderSession implementation that passes APDUs through a session codec and
 * reports secure session events to the caller.
 */
class SeosReaderSession(
    private val codec: SessionCodec,
    private val transport: SecureElementConfig,
    private val listener: SecureElementListener,
    private val callback: (SecureSessionEvent) -> Unit,
    mode: SecureMode
) : ReaderSession, ApduConnection {

    private var sessionOpen: Boolean = false
    private val sessionId: SessionHandle
    var channel: CommunicationChannel? = null
    var lastResult: ApduResult? = null
    var secureSession: SeosSecureSession? = null

    val logger: Logger = LoggerFactory.getLogger(SeosReaderSession::class.java)!!

    init {
        transport.open()

        sessionOpen = true

        sessionId = codec.openSession(mode)
    }

    override fun setCommunicationChannel(channel: CommunicationChannel?) {
        this.channel = channel
    }

    override fun close() {
        val channelHandle = codec.closeSession(sessionId)

        transport.close()

        secureSession?.let { callback(secureSessionClosedEvent(it)) }

        sessionOpen = false

        channelHandle?.let {
            //
            // If we close, and are actually returning an open channel, then
            // we need to notify the listener
            //
            if (it.isOpen)
                listener.onSecureElementChange()
        }
    }

    fun getConnectionState(): SessionState3 {
        val state = codec.getState(sessionId)

        return state
    }

    override fun isBidirectional(): Boolean {
        val bidirectional = getConnectionState() == SessionState3.MUTUAL_STATE

        return bidirectional
    }

    override fun isSessionOpen(): Boolean {
        return sessionOpen
    }

    override fun process(command: ApduCommand): ApduResult {
        val commandBytes = command.toBytes()
        val responseBytes = process(commandBytes)
        val responseApdu = ApduResult(responseBytes)
        return responseApdu
    }

    override fun process(apduBytes: ByteArray): ByteArray {

        val oldState = getConnectionState()

        val responsePackage = codec.processCommand(sessionId, apduBytes)

        val newState = getConnectionState()

        //
        // If we just went from unidirectional to bidirectional, trigger the
        // secure session callback to let the app know that communication can begin.
        //
        if (oldState == SessionState3.PLAIN_STATE && newState == SessionState3.MUTUAL_STATE) {
            channel?.let {
                val newSession = ChannelSecureSession(codec, sessionId, it)
                callback(secureSessionOpenedEvent(newSession))
                secureSession = newSession
            }
        }

        // We're closed if we're in a closed state
        sessionOpen = newState != SessionState3.CLOSED

        return responsePackage
    }

    override fun requiresSelectAid(): Boolean {
        return false
    }

    /**
     * Send the specified command through the codec without tracking the
     * connection state.
     *
     * @param command    the command to send.
     *
     * @return the result of the command processing.
     */
    override fun send(command: ApduCommand): ApduResult {

        val commandPackage = command.toBytes()

        val responsePackage = codec.processCommand(sessionId, commandPackage)

        val responseApdu = ApduResult(responsePackage)

        return responseApdu
    }

    /**
     * Select the specified AID and remember the result.
     *
     * @param aid  the AID to select
     *
     * @return the result of AID selection
     */
    fun selectAid(aid: ByteArray): ApduResult? {

        val command = SeosApduFactory.selectAidCommand(aid)

        lastResult = process(command)

        return lastResult
    }
}

/*
 * Ties a BLE Device connection to a transport, a PDU parser, a message processor and a secure
 * session, and answers each message once it has been fully received. connect sets the timers and
 * creates the session, and bindKeyHolder must come after it because it dereferences channel with
 * !!. onReceive parses each blob and either ends the exchange on a terminal PDU or encodes and
 * sends a reply once processing is done. poll takes packets from the secure channel only while it
 * is idle, and release tears all of this down. Subclasses supply the timeout, packet, EOT-sent and
 * encrypted-write handling.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.common.tools.HexUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseCipher(
    val transport: ConnectionHandle,
    val pduSender: PduSender,
    private val sessionFactory: DeviceBroker,
    private val connectionManager: CallbackScheduler,
    val config: ConnectionPolicy2,
    private val messageProcessor: MessageProcessor,
    val secureChannel: CipherSessionHolder,
    val timer: TimeoutTimer
) : ChannelWriter, TimeoutTimer.Listener<SessionToken> {

    companion object {
        private val LOG = LoggerFactory.getLogger(BaseCipher::class.java)
    }

    /**
     * lateinit, so sendPacket on a plain-text session throws if bindKeyHolder was never called.
     */
    private lateinit var keyHolder: BlockingByteChannel
    private var device: Device? = null
    var channel: SecureSession? = null
    /**
     * Read from config on each new connect; onMtuChanged passes a new MTU to pduSender only while
     * this is true.
     */
    private var negotiateMtu: Boolean = false
    private val logger: Logger = LoggerFactory.getLogger(BaseCipher::class.java)!!

    abstract fun onTimeout()
    abstract fun onPacket(packet: Packet)
    abstract fun onEotSent()
    abstract fun writeEncrypted(session: SecureSession, plain: ByteArray, cipher: ByteArray)

    override fun sendRaw(payload: ByteArray) {
        secureChannel.send(payload, pduSender)
    }

    override fun bindKeyHolder(keyHolder: BlockingByteChannel) {
        this.keyHolder = keyHolder
        this.channel!!.attachKeyHolder(keyHolder)
    }

    override fun isIdle(): Boolean = !secureChannel.isBusy()

    /**
     * Encodes the current message. A plain-text session puts the bytes into the key holder.
     * Otherwise they are encrypted and either given with the plaintext to writeEncrypted or sent
     * raw.
     */
    private fun sendPacket(channel: SecureSession) {
        val packetBytes = messageProcessor.encode()
        HexUtils.toHex(packetBytes)
        if (channel.isPlainText()) {
            // Plain text packets go straight to the key holder
            keyHolder.put(packetBytes)
        } else {
            val encrypted = channel.encrypt(packetBytes)
            if (channel.needsWriteEncrypted()) {
                writeEncrypted(channel, packetBytes, encrypted)
            } else {
                sendRaw(encrypted)
            }
        }
    }

    override fun onMtuChanged(mtu: Int) {
        if (this.negotiateMtu) {
            pduSender.setMtu(mtu)
        }
    }

    override fun connect(target: Device): Boolean {
        val preConnectGuard = target.address()
        // A channel that is null or not open starts a fresh connection. For example, a null
        // channel makes isReady false, so a new session is created and true is returned.
        if (!this.isReady()) {
            this.device = target
            this.negotiateMtu = config.shouldNegotiateMtu()
            timer.startConnect(
                connectionManager,
                this,
                config.getConnectionTimeout(),
                config.getDisconnectionTimeout(),
                config.getApduTimeout(),
                config.getApduFragmentTimeout()
            )
            this.channel = sessionFactory.createSession()
            timer.cancelPending()
            // Bytes the new session already holds are sent raw at once, before any read.
            if (this.hasOutgoing()) {
                val pending = this.channel!!.pendingBytes()
                if (pending != null) {
                    sendRaw(pending)
                }
            }
            return true
        }
        // With a channel already open, success needs the same device address and a live session in
        // secureChannel.
        return this.device?.address() == target.address() && secureChannel.hasSession()
    }

    override fun onDisconnected() {
        timer.stopConnect()
    }

    /**
     * Timer callback: all timers stop before the subclass hook and the transport hear of it, then
     * the channel is closed.
     */
    override fun onResponse(token: SessionToken, elapsedMs: Long) {
        token.label
        timer.stopAll()
        onTimeout()
        transport.notifyResponse(token, elapsedMs)
        this.channel?.close()
    }

    /**
     * Blobs are ignored with no session, or with a closed session that needs encrypted writes.
     */
    override fun onReceive(blob: ByteArray) {
        val c = channel
        if (c == null) {
            HexUtils.toHex(blob)
            return
        }
        if (!c.isOpen()) {
            if (c.needsWriteEncrypted()) {
                HexUtils.toHex(blob)
                return
            }
            c.pendingBytes()
        }
        HexUtils.toHex(blob)
        transport.writeBytes(blob)
        timer.onBytesReceived()
        val pdu = this.pduSender.parse(blob)
        // A terminal PDU is answered with an EOT token for the same session id, carrying the
        // configured payload. The device is then forgotten and the transport told the exchange is
        // complete.
        if (pdu.isTerminal()) {// EOT
            timer.cancelRead()
            secureChannel.sendToken(Token(pdu.sessionId()).also { it.setPayload(config.getEotPayload()) }, pduSender)
            onEotSent()
            device = null
            transport.notifyComplete(pdu.sessionId())
        } else {
            messageProcessor.process(pdu)
            messageProcessor.isDone()
            // A reply is sent only for a complete message; otherwise the read timer is paused to
            // wait for more fragments.
            if (messageProcessor.isDone()) {
                timer.cancelRead()
                sendPacket(c)
            } else {
                timer.pauseRead()
            }
        }
    }

    /**
     * Checks if the channel is open
     * @return true if the channel exists and is open, false otherwise
     */
    override fun isReady(): Boolean {
        return this.channel != null && this.channel!!.isOpen()
    }

    /**
     * Takes the next packet from the secure channel and hands its data to the transport.
     * @return the packet data, or null if the secure channel is busy
     */
    override fun poll(): ByteArray? {
        val bytes: ByteArray?
        if (isIdle()) {
            val hadSession = secureChannel.hasSession()
            val packet = secureChannel.takePacket()
            onPacket(packet)
            // The read timer starts only if a session existed before takePacket and the channel
            // encrypts.
            if (hadSession) {
                val c = this.channel
                if (c != null && !c.isPlainText()) {
                    timer.startRead()
                }
            }
            bytes = packet.data()
            transport.onPacketReceived(bytes)
        } else {
            bytes = null
        }
        return bytes
    }

    /**
     * Stops the timers, closes the channel and clears the message and session state.
     */
    override fun release() {
        // Timers are stopped first and the timer is closed last, after channel, processor and
        // session state are cleared.
        timer.stopAll()
        this.channel?.close()
        this.messageProcessor.clear()
        this.secureChannel.reset()
        this.device = null
        timer.close()
    }

    fun sendEot(ch: SecureSession? = this.channel) {
        // The session ref is 0 without a channel, while the error notice reads the ch argument
        // instead.
        val sRef = this.channel?.sessionRef() ?: 0
        val eot = Token.of(sRef)
        eot.setPayload(config.getEotPayload())
        // A code of 1 reports a normal close and any other code reports an error; the EOT is sent
        // in both cases.
        if (eot.getCode() == 1) {
            transport.notifyClosed()
        } else {
            transport.notifyError(ch?.sessionRef() ?: 0)
        }
        this.secureChannel.sendToken(eot, this.pduSender) // send EOT
    }
}

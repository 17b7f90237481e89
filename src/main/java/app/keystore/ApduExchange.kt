/*
 * Relays command APDUs to a Mobile Keys reader session and returns each response's bytes with its
 * status word. openSession (directly or through connect) must run before transmit, because
 * transmit fails when no reader session exists. transmit decodes each command: SELECT commands go
 * through AID checks, and any other command is passed to the session unchanged. The readerSession
 * and sessionOpened fields hold the session state, and close clears them. Failures surface as
 * ApduFailure from openSession and transmit, and connect and exchange rewrap them as
 * DeviceException.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.mobilekeys.communication.CommunicationChannel
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

import java.io.Closeable

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ApduExchange(
    private val mobileKeys: MobileKeys,
    private val errorSource: ErrorSourceInfo
) : DeviceSession, DeviceBroker, Closeable {

    private val logger: Logger = LoggerFactory.getLogger(ApduExchange::class.java)
    private val dataParser = ApduDataParser()
    /**
     * Set by setChannel; connect hands it to the session only when the session is a
     * SeosReaderSession.
     */
    private var channel: CommunicationChannel? = null
    private var readerSession: ReaderSession? = null
    /**
     * Keeps openSession from opening a second reader session; only closeSession resets it.
     */
    private var sessionOpened = false

    /**
     * Runs safely with no session open, and scheduleReadback is requested in every case.
     */
    private fun closeSession() {
        readerSession?.close()
        readerSession = null
        sessionOpened = false
        mobileKeys.scheduleReadback()
    }

    override fun close() {
        closeSession()
    }

    @Throws(ApduFailure::class)
    fun openSession() {
        // Repeated calls do nothing once a session has been opened.
        if (sessionOpened) return
        try {
            readerSession = mobileKeys.openReaderSession()
            sessionOpened = true
        } catch (e: MobileKeysException) {
            throw ApduFailure(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                    "",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60ec).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05064).toChar()
                ),
                e,
                StatusWord.UNKNOWN
            )
        } catch (e: RuntimeException) {
            throw ApduFailure(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                    "",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60e1).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60be).toChar()
                ),
                e,
                StatusWord.UNKNOWN
            )
        }
    }

    @Throws(ApduFailure::class)
    fun transmit(command: ByteArray): ExchangeResult {
        val commandText = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
            "",
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60e0).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bd).toChar()
        ) + HexUtils.toHex(command)

        // Copying the field to a local allows the smart cast; with no session the call fails with
        // FILE_NOT_FOUND before the command is decoded.
        val readerSession = this.readerSession ?: throw ApduFailure(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                "",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c600c).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7af.toInt()).toChar()
            ),
            StatusWord.FILE_NOT_FOUND
        )

        // The left side of the result carries the decode error message, and the right side carries
        // the parsed header.
        val apdu = dataParser.decode(command)
        if (!apdu.isRight()) {
            // Unparseable command APDU: report it and answer with WRONG_LENGTH
            HexUtils.toHex(command)

            (mobileKeys as KeyServiceHandle).sessionListener.publish(
                ExceptionReport(
                    errorSource,
                    IllegalArgumentException(
                        u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                            "",
                            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60df).toChar(),
                            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7aa.toInt()).toChar()
                        ) + apdu.requireLeft()
                    )
                )
            )

            // The caller gets a normal result holding only the status bytes, not an exception, and
            // nothing is sent to the reader.
            return ExchangeResult(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH)
        }

        val header = apdu.requireRight()

        val responseBytes: ApduResult
        // SELECT instruction (INS 0xA4)
        if (header.getIns().toInt() == -92) {
            val aid = header.getBytes()

            // SEOS AIDs select the SEOS applet, other known AIDs are selected as they are
            val seosApduResponse = readerSession.process(
                SeosApduFactory.selectAidCommand(
                    if (AidRegistry.isSeosAid(aid)) SeosConstants.getSeosAppletAid() else {
                        // An AID that is neither SEOS nor known returns FILE_NOT_FOUND early and
                        // is never sent to the reader.
                        if (AidRegistry.isKnownAid(aid)) {
                            aid
                        } else {
                            HexUtils.toHex(aid)
                            return ExchangeResult(
                                StatusWord.FILE_NOT_FOUND.toBytes(),
                                StatusWord.FILE_NOT_FOUND
                            )
                        }
                    }
                )
            )
            // On success the reply is built by AidRegistry from the AID the caller asked for, not
            // taken from the session's response; any other status passes the session's result
            // through.
            if (seosApduResponse.status() == StatusWord.NO_ERROR) {
                responseBytes = AidRegistry.selectAid(aid)
            } else {
                responseBytes = seosApduResponse
            }
        } else {
            // Non-SELECT commands go to the session as raw bytes, and the response is wrapped so
            // its status can be read.
            val resp = readerSession.process(command)
            responseBytes = ApduResult(resp)
        }

        // Checked after every command that reaches the reader, so both events are published on
        // each such exchange, not only the first.
        if (isSessionOpen() && isBidirectional()) {
            keyInfo().publish(ReaderEvent())
            keyInfo().onStateEvent(SessionEvents.EventType.CHANNEL_OPENED)
        }
        val responseText = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
            "",
            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050cb).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6031).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60be).toChar()
        ) + responseBytes.toHexString()
        return ExchangeResult(responseBytes.toBytes(), responseBytes.status())
    }

    fun keyInfo(): SessionListener {
        return (mobileKeys as KeyServiceHandle).sessionListener
    }

    override fun setChannel(channel: CommunicationChannel) {
        this.channel = channel
    }

    override fun version(): Int {
        return 0
    }

    /**
     * Only a SeosReaderSession can report a bidirectional link; any other session, or none, counts
     * as one-way.
     */
    override fun isBidirectional(): Boolean {
        return if (readerSession is SeosReaderSession) {
            (readerSession as SeosReaderSession).isBidirectional()
        } else {
            false
        }
    }

    override fun label(): String? {
        return null
    }

    /**
     * Always returns null when it succeeds; the channel is attached only if both the channel and
     * the session exist.
     */
    override fun connect(): ByteArray? {
        return try {
            openSession()
            channel?.let {
                readerSession?.let { readerSession ->
                    if (readerSession is SeosReaderSession) {
                        readerSession.setCommunicationChannel(it)
                    }
                }
            }
            null
        } catch (e: ApduFailure) {
            // Only the message carries over; the ApduFailure cause is not attached.
            throw DeviceException(e.message)
        }
    }

    override fun isReady(): Boolean {
        // Needs both the session's own open flag and this object's sessionOpened flag.
        return isSessionOpen() && sessionOpened
    }

    /**
     * The status word is dropped, but early-exit cases still return their status bytes as the
     * response.
     */
    override fun exchange(command: ByteArray): ByteArray {
        try {
            val response = transmit(command)

            return response.bytes
        } catch (e: ApduFailure) {
            throw DeviceException(e.message)
        }
    }

    override fun isSessionOpen(): Boolean {
        // Reports false when no session has been opened.
        return readerSession?.isSessionOpen() ?: false
    }

    override fun createBroker(): DeviceBroker {
        // The new instance shares mobileKeys and errorSource but starts with no channel and no
        // session.
        return ApduExchange(mobileKeys, errorSource)
    }

    /**
     * Holds the raw response bytes, including the trailing status bytes, together with their
     * parsed status word.
     */
    class ExchangeResult(val bytes: ByteArray, val status: StatusWord)
}

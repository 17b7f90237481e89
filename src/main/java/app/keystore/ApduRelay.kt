package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.io.Closeable

/**
 * Relays a reader channel's APDUs to the vault through an [ApduExchange]: the first command opens a
 * reader session and saves the channel's opening event, a failed exchange saves its status event and
 * answers with that status; closing hands the transaction over (`ChannelState.setMode`) and saves the
 * closing event. Written from its callers (`NetworkRequestLauncher`, `ActionHost`).
 */
class ApduRelay(private val keys: MobileKeys, private val channelState: ChannelState, errorSource: ErrorSourceInfo) : Closeable {
    private val exchange = ApduExchange(keys, errorSource)
    private var opened = false

    fun process(command: ApduCommand): ApduResult = ApduResult(process(command.toBytes()))

    fun process(apdu: ByteArray): ByteArray =
        try {
            if (!opened) {
                exchange.openSession()
                opened = true
                save(channelState.reader)
            }
            exchange.transmit(apdu).bytes
        } catch (e: ApduFailure) {
            channelState.logger.warn("relay failed", e)
            save(channelState.handleStatus(e.status))
            e.status.toBytes()
        }

    override fun close() {
        if (opened) {
            exchange.close()
            channelState.setMode(HandoverSession((keys as KeyServiceHandle).sessionListener))
            save(channelState.currentState)
        }
    }

    private fun save(event: Any?) {
        event?.let { channelState.config.save(it) }
    }
}

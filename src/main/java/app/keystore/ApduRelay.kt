package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.io.Closeable

/**
 * Relays a reader channel's APDUs to the vault through an [ApduExchange]: the first command opens a
 * reader session and saves the channel's opening event, a failed exchange saves its status event and
 * answers with that status, closing saves the closing event. Written from its callers.
 */
class ApduRelay(keys: MobileKeys, private val channelState: ChannelState, errorSource: ErrorSourceInfo) : Closeable {
    private val exchange = ApduExchange(keys, errorSource)
    private var opened = false

    fun process(command: ApduCommand): ApduResult =
        try {
            if (!opened) {
                exchange.openSession()
                opened = true
                save(channelState.reader)
            }
            ApduResult(exchange.transmit(command.toBytes()).bytes)
        } catch (e: ApduFailure) {
            channelState.logger.warn("relay failed", e)
            save(channelState.handleStatus(e.status))
            ApduResult(e.status.toBytes())
        }

    override fun close() {
        if (opened) {
            exchange.close()
            save(channelState.currentState)
        }
    }

    private fun save(event: Any?) {
        event?.let { channelState.config.save(it) }
    }
}

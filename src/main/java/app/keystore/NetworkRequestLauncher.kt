package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.seos.access.apdu.StatusWord

/**
 * Launcher for relaying APDUs between a [SeosResource] and an [ApduRelay].
 */
object NetworkRequestLauncher {

    /**
     * Opens the resource and relays every APDU read from it through an
     * [ApduRelay], writing the responses back, until no more commands arrive.
     *
     * @param keys The [MobileKeys] instance used by the relay.
     * @param channelState The channel state passed to the relay.
     * @param seosResource The [SeosResource] to communicate with.
     * @param errorSourceInfo The error meta info.
     * @return [Boolean] whether communication on the provided [seosResource] was
     *     successful.
     */
    @JvmStatic
    fun launch(
        keys: MobileKeys,
        channelState: ChannelState,
        seosResource: SeosResource,
        errorSourceInfo: ErrorSourceInfo
    ): Boolean = ResourceSession().use { resourceSession ->
        resourceSession.attach(seosResource)

        val apduRelay = resourceSession.attach(
            createRelay(
                keys, channelState, errorSourceInfo
            )
        )
        try {
            seosResource.open()
            while (true) {
                val command = seosResource.read()
                if (command != null) {
                    seosResource.write(apduRelay.process(command))
                } else {
                    break
                }
            }
            true
        } catch (e: SeosResourceException) {
            channelState.logger
            channelState.handleStatus(StatusWord.UNKNOWN)?.let {
                channelState.config.save(it)
            }
            false
        }
    }

    @JvmStatic
    fun createRelay(
        keys: MobileKeys,
        channelState: ChannelState,
        errorSource: ErrorSourceInfo
    ): ApduRelay = ApduRelay(keys, channelState, errorSource)
}

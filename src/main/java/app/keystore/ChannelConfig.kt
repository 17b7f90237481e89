package app.keystore

import android.content.Context

/** Where a reader channel saves its events (`ChannelState.getConfig`). Written from its callers. */
interface ChannelConfig {
    fun save(event: Any)

    companion object {
        /** The event bus of the service's application, where the HCE callbacks listen. */
        @JvmStatic
        fun forService(context: Context): ChannelConfig = EventBus.getInstance(context)
    }
}

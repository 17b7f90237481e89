package app.keystore

/**
 * Hands a reader channel's finished transaction to the mobile keys' statistics listener, as complete
 * (`ChannelState.setMode` decides when). Written from its callers.
 */
class HandoverSession(private val listener: SessionListener) {
    fun execute() = listener.onComplete()
}

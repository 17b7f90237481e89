package app.keystore

/** A hand-over that a reader channel runs when its transaction allows it (`ChannelState.setMode`). Written from its callers. */
fun interface HandoverSession {
    fun execute()
}

package app.keystore

/** A step the statistics reports pass through before they are sent (`MixpanelTracker`): it may drop, hold or add reports. Written from its callers. */
interface EventFilter {
    fun filter(events: Iterable<ErrorConstants>): Iterable<ErrorConstants>
}

package app.keystore

/** The reader channel's state events (`ApduExchange` reports an opened channel). Written from its caller. */
object SessionEvents {
    enum class EventType : ErrorConstants.ErrorKey {
        CHANNEL_OPENED;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }
}

package app.keystore

/** A statistics report of the endpoint: whether its set-up is complete. */
class SessionListenerEvent(type: Type, complete: Boolean) : KeyedError(type, Pair("complete", complete)) {
    enum class Type : ErrorConstants.ErrorKey {
        ENDPOINT_SETUP;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }
}

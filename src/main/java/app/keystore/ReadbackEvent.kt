package app.keystore

/** A statistics report of the vault's readback: stopped or cleared. */
class ReadbackEvent(type: Type) : KeyedError(type) {
    enum class Type : ErrorConstants.ErrorKey {
        READBACK_STOPPED, READBACK_CLEARED;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }
}

package app.keystore

/** A statistics report of an error: its reason and the exception's class and message. */
class ErrorEvent @JvmOverloads constructor(error: Throwable, reason: Reason = Reason.API_ERROR) :
    KeyedError(reason, Pair("exception", error.javaClass.name), Pair("message", error.message)) {
    enum class Reason : ErrorConstants.ErrorKey {
        API_ERROR, ENCRYPTED_PREFS_UNAVAILABLE, INTERNAL, FAILED, DECRYPT_FAILED, ENCRYPTION;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }
}

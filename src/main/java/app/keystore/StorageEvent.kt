package app.keystore

/** A statistics report: the vault's storage failed to encrypt or decrypt. Written from its callers. */
class StorageEvent(kind: Kind) : KeyedError(kind) {

    enum class Kind : ErrorConstants.ErrorKey {
        ENCRYPTION_FAILED, DECRYPTION_FAILED, INVALID_KEY;

        override fun asText(): String = name
        override fun asEventName(): String = name
    }
}

package app.keystore

/** A statistics report: the key of a stored record is no longer valid. Written from its callers. */
class InvalidKeyEvent : KeyedError(StorageEvent.Kind.INVALID_KEY)

package app.keystore

/**
 * What the opening mediator asks the scanner to do with a scanned reader: open it over the
 * network (two kinds) or hand the trigger's action to the BLE opening.
 */
enum class RequestKind {
    NETWORK,
    NETWORK_ALT,
    TRIGGER;

    fun has(vararg kinds: RequestKind): Boolean = this in kinds
}

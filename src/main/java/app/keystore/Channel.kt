package app.keystore

/**
 * The vault's answers to a [ConnectionRequest2]: one response APDU a command.
 */
class Channel(val responses: List<ByteArray>)

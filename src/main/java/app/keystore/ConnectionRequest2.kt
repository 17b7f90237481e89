package app.keystore

/**
 * A script for the vault: the command APDUs to run in order, as a server sends them.
 */
class ConnectionRequest2(val commands: List<ByteArray>)

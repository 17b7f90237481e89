package app.keystore

/**
 * A GATT step with a reader failed. A fatal failure ends the connection.
 */
class ConnectionException(message: String, private val fatal: Boolean = false) : RuntimeException(message) {

    fun isFatal() = fatal
}

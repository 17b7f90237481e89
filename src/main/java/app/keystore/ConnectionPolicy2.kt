package app.keystore

/**
 * How the SDK talks to a reader once connected: GATT connect options, MTU negotiation,
 * connection priority, the timeouts of a connection and of its APDUs, and the payload of the
 * end-of-transaction message.
 */
interface ConnectionPolicy2 {

    enum class Priority { BALANCED, HIGH }

    fun autoConnect(): Boolean

    fun transportFlags(): Int

    fun physicalFlags(): Int

    fun shouldNegotiateMtu(): Boolean

    fun getConnectionPriority(): Int

    fun getConnectionTimeout(): Int

    fun getDisconnectionTimeout(): Int

    fun getApduTimeout(): Int

    fun getApduFragmentTimeout(): Int

    fun getEotPayload(): ByteArray
}

package app.keystore

/** The SDK's parts that relay reader APDUs (`ApduExchange`, the network reader, HCE) as a report names them. Written from its callers. */
enum class ErrorSource : ErrorSourceInfo {
    DEFAULT, NETWORK_READER, HCE;

    override fun describe(): String = name
}

package app.keystore

/**
 * What the SDK reads about the phone for its endpoint (`EndpointResolver`, `MobileKeysCache`).
 * Written from its callers.
 */
interface DeviceInfo {
    /** The phone's details the endpoint carries. */
    fun getDetails(): String?

    /** The Seos id the endpoint goes by on this phone, for the id the vault holds. */
    fun resolveSeosId(seosId: String?): String?
}

package app.keystore

/** The mobile keys as the SDK's own parts reach their statistics listener. Written from its callers. */
interface KeyServiceHandle {
    val sessionListener: SessionListener
}

package com.alraria.mobilesdk.api.model

/**
 * The state of the certificate for a [DiscoveredLock].
 */
enum class CertificateState {
    /**
     * The lock's certificate is up to date.
     */
    UP_TO_DATE,

    /**
     * The lock's certificate is not up to date.
     */
    PENDING,

    /**
     * The lock's certificate is being issued.
     */
    ISSUING,

    /**
     * The lock's certificate is ready to be installed.
     */
    READY_FOR_INSTALL
}

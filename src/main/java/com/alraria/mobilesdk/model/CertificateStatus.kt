package com.alraria.mobilesdk.model

/**
 * The issuing status of a certificate.
 */
enum class CertificateStatus {
    /**
     * No CSR has been received from the device yet.
     */
    AWAITING_CSR,

    /**
     * A CSR has been received, but no certificate has been issued for it yet.
     */
    ISSUING,

    /**
     * The certificate has been issued.
     */
    ISSUED
}

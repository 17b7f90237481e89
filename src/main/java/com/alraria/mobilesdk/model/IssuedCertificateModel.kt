/*
 * Holds an issued lock certificate with its delegations, signature, serial numbers and public key.
 */
package com.alraria.mobilesdk.model

import java.util.UUID

data class IssuedCertificateModel(
    override val id: UUID,
    override val systemId: UUID,
    override val lockId: UUID,
    override val profile: CertificateProfile,
    val delegations: List<CertificateDelegation>,
    val signature: Signature,
    val certificate: Certificate,
    val serialNumber: CertificateSerialNumber,
    val matchingCurrentCertificateSerialNumber: CertificateSerialNumber,
    val publicKey: PublicKey,
) : LockCertificate {
    /**
     * A getter rather than a constructor property, so data-class equality and copy() ignore it.
     */
    override val status: CertificateStatus
        get() = CertificateStatus.ISSUED
}

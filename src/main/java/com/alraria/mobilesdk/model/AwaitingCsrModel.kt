/*
 * Certificate record whose status is fixed to AWAITING_CSR, carrying delegations, a signature,
 * request details and a matching current certificate's serial number.
 */
package com.alraria.mobilesdk.model

/**
 * Reflects a [LockCertificate] within [status] [CertificateStatus.AWAITING_CSR].
 *
 * @see [LockCertificate]
 */
public data class AwaitingCsrModel(
    public override val id: LockCertificateId,
    public override val systemId: SystemId,
    public override val lockId: LockId,
    public override val profile: CertificateProfile,
    public val delegations: List<CertificateDelegation>,
    public val signature: Signature,
    public val certificateRequestDetails: CertificateRequestDetails,
    public val matchingCurrentCertificateSerialNumber: CertificateSerialNumber,
) : LockCertificate {
    /**
     * Declared in the body, so copy and equals ignore it.
     */
    override val status: CertificateStatus = CertificateStatus.AWAITING_CSR
}

/*
 * Holds a lock certificate that is still being issued, with only the shared identifiers and
 * profile.
 */
package com.alraria.mobilesdk.model

import java.util.UUID

data class IssuingCertificateModel(
    override val id: UUID,
    override val systemId: UUID,
    override val lockId: UUID,
    override val profile: CertificateProfile,
) : LockCertificate {
    override val status: CertificateStatus
        get() = CertificateStatus.ISSUING
}

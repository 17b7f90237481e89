/*
 * Shared fields of lock certificates, sealed to this module and package.
 */
package com.alraria.mobilesdk.model

import java.util.UUID

sealed interface LockCertificate {
    val id: UUID
    val systemId: UUID
    val lockId: UUID
    val status: CertificateStatus
    val profile: CertificateProfile
}

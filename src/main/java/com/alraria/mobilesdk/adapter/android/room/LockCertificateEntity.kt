package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alraria.mobilesdk.model.Certificate
import com.alraria.mobilesdk.model.CertificateDelegation
import com.alraria.mobilesdk.model.CertificateProfile
import com.alraria.mobilesdk.model.CertificateRequestDetails
import com.alraria.mobilesdk.model.CertificateSerialNumber
import com.alraria.mobilesdk.model.CertificateStatus
import com.alraria.mobilesdk.model.PublicKey
import com.alraria.mobilesdk.model.Signature
import java.util.UUID

/**
 * One row for every state of a lock certificate; the fields a state lacks stay null.
 */
@Entity(tableName = "LockCertificate")
data class LockCertificateEntity(
    @PrimaryKey val id: UUID,
    val systemId: UUID,
    val lockId: UUID,
    val profile: CertificateProfile,
    val status: CertificateStatus,
    val delegations: List<CertificateDelegation>? = null,
    val certificate: Certificate? = null,
    val certificateRequestDetails: CertificateRequestDetails? = null,
    val signature: Signature? = null,
    val serialNumber: CertificateSerialNumber? = null,
    val matchingCurrentCertificateSerialNumber: CertificateSerialNumber? = null,
    val publicKey: PublicKey? = null
)

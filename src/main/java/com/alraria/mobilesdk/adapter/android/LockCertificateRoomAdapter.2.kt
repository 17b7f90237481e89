package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.LockCertificateEntity
import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.CertificateStatus
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.IssuingCertificateModel
import com.alraria.mobilesdk.model.LockCertificate

/**
 * Each sealed subtype is flattened into one entity row. Fields a subtype lacks are left to the
 * entity's constructor defaults, and the stored status alone decides which subtype is rebuilt on
 * reading.
 */
internal fun LockCertificate.toEntity(): LockCertificateEntity {
    return when (this) {
        is AwaitingCsrModel -> {
            LockCertificateEntity(
                id = id,
                systemId = systemId,
                lockId = lockId,
                profile = profile,
                status = status,
                delegations = delegations,
                certificateRequestDetails = certificateRequestDetails,
                signature = signature,
                matchingCurrentCertificateSerialNumber = matchingCurrentCertificateSerialNumber,
            )
        }

        is IssuedCertificateModel -> {
            LockCertificateEntity(
                id = id,
                systemId = systemId,
                lockId = lockId,
                profile = profile,
                status = status,
                delegations = delegations,
                certificate = certificate,
                signature = signature,
                serialNumber = serialNumber,
                matchingCurrentCertificateSerialNumber = matchingCurrentCertificateSerialNumber,
                publicKey = publicKey,
            )
        }

        is IssuingCertificateModel -> {
            LockCertificateEntity(
                id = id,
                systemId = systemId,
                lockId = lockId,
                profile = profile,
                status = status,
            )
        }
    }
}

/**
 * Inverse of toEntity. The !! assertions rely on the row being written by toEntity for the same
 * status; a row whose status disagrees with its filled columns throws NullPointerException here.
 */
internal fun LockCertificateEntity.toModel(): LockCertificate {
    return when (status) {
        // AWAITING_CSR rows have no certificate, serial number or public key, so those columns are
        // not read.
        CertificateStatus.AWAITING_CSR -> AwaitingCsrModel(
            id = id,
            systemId = systemId,
            lockId = lockId,
            profile = profile,
            delegations = delegations!!,
            signature = signature!!,
            certificateRequestDetails = certificateRequestDetails!!,
            matchingCurrentCertificateSerialNumber = matchingCurrentCertificateSerialNumber!!,
        )

        CertificateStatus.ISSUED -> IssuedCertificateModel(
            id = id,
            systemId = systemId,
            lockId = lockId,
            profile = profile,
            delegations = delegations!!,
            signature = signature!!,
            certificate = certificate!!,
            serialNumber = serialNumber!!,
            matchingCurrentCertificateSerialNumber = matchingCurrentCertificateSerialNumber!!,
            publicKey = publicKey!!,
        )

        // ISSUING rows rebuild from identity fields only; any other stored columns are ignored.
        CertificateStatus.ISSUING -> IssuingCertificateModel(
            id = id,
            systemId = systemId,
            lockId = lockId,
            profile = profile,
        )
    }
}

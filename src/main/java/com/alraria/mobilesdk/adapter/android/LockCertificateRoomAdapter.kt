/*
 * Persists lock certificates through a Room DAO, converting between the three LockCertificate
 * subtypes and a single LockCertificateEntity row. Writes go model to entity by subtype, and reads
 * come back entity to model by the stored status, so a row can only be read if its status matches
 * the fields it holds. Issuing rows carry identity and status only, while awaiting and issued rows
 * also carry delegations, signature and serial-number data.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.LockCertificateDao
import com.alraria.mobilesdk.model.LockCertificate
import com.alraria.mobilesdk.spi.LockCertificateByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockCertificateDeletingPort
import com.alraria.mobilesdk.spi.LockCertificateRetrievalPort
import com.alraria.mobilesdk.spi.LockCertificateSavingPort
import com.alraria.mobilesdk.spi.LockCertificatesDeletingPort
import java.util.UUID
import com.alraria.mobilesdk.adapter.android.room.LockCertificateEntity
import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.CertificateStatus
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.IssuingCertificateModel

class LockCertificateRoomAdapter(
    private val lockCertificateDao: LockCertificateDao
) : LockCertificateDeletingPort,
    LockCertificateSavingPort,
    LockCertificateRetrievalPort,
    LockCertificateByLockIdRetrievalPort,
    LockCertificatesDeletingPort {

    override fun delete(certificate: LockCertificate) {
        lockCertificateDao.delete(certificate.toEntity())
    }

    override fun deleteAll() {
        lockCertificateDao.deleteAll()
    }

    /**
     * Returns null when the DAO finds no row for the lock; a row whose required columns are null
     * makes toModel throw.
     */
    override fun load(lockId: UUID): LockCertificate? {
        return lockCertificateDao.load(lockId)?.toModel()
    }

    /**
     * The whole list is converted first and handed to the DAO in one insert call; an empty list is
     * passed through as is.
     */
    override fun save(certificates: List<LockCertificate>) {
        lockCertificateDao.insert(certificates.map { it.toEntity() })
    }
}

/**
 * Each subtype maps only the fields it has; columns not passed take whatever defaults
 * LockCertificateEntity declares.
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
            // Only identity and status are written, so a reloaded issuing certificate has no
            // delegations, signature or certificate.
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
 * The stored status alone selects the model type, and the when must cover every status. Each !!
 * throws NullPointerException when that column is null, so for example an ISSUED row missing
 * publicKey fails here rather than producing a partial model.
 */
internal fun LockCertificateEntity.toModel(): LockCertificate {
    return when (status) {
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

        CertificateStatus.ISSUING -> IssuingCertificateModel(
            id = id,
            systemId = systemId,
            lockId = lockId,
            profile = profile,
        )
    }
}

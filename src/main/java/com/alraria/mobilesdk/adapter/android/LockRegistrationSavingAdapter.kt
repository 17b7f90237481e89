/*
 * Persists a new lock registration by turning its UUIDs into strings and its certificates' encoded
 * bytes into hex text, then inserts one entity row through the DAO.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.LockRegistrationDao
import com.alraria.mobilesdk.adapter.android.room.LockRegistrationEntity
import com.alraria.mobilesdk.model.Certificate
import com.alraria.mobilesdk.spi.LockRegistrationSavingPort

import java.util.UUID

import org.bouncycastle.util.encoders.Hex

/**
 * Saves new Lock Registrations to the DB, implicitly via the [LockRegistrationDao].
 */
internal class LockRegistrationSavingAdapter(private val lockRegistrationDao: LockRegistrationDao) :
    LockRegistrationSavingPort {

    override fun saveLockRegistration(
        lockId: UUID,
        systemId: UUID,
        manufacturingCertificate: Certificate,
        operationalCertificate: Certificate,
    ) {
        // The retrieval adapter parses these text forms back, so the encodings on both sides must
        // stay in step.
        val newEntity = LockRegistrationEntity(
            lockId = lockId.toString(),
            systemId = systemId.toString(),
            manufacturingCertificate = Hex.toHexString(manufacturingCertificate.encoded),
            operationalCertificate = Hex.toHexString(operationalCertificate.encoded),
        )
        lockRegistrationDao.insert(newEntity)
    }

}

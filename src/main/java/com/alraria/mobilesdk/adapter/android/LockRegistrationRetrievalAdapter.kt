/*
 * Reads every stored lock registration through the DAO and converts each row to a domain model. It
 * parses the text IDs as UUIDs and hex-decodes both certificates into Certificate byte wrappers.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.LockRegistrationDao
import com.alraria.mobilesdk.adapter.android.room.LockRegistrationEntity
import com.alraria.mobilesdk.model.Certificate
import com.alraria.mobilesdk.model.LockRegistrationModel
import com.alraria.mobilesdk.spi.LockRegistrationRetrievalPort

import java.util.UUID

import org.bouncycastle.util.encoders.Hex

/**
 * Loads previously saved Lock Registrations from the DB, implicitly via the [LockRegistrationDao].
 */
internal class LockRegistrationRetrievalAdapter(private val lockRegistrationDao: LockRegistrationDao) :
    LockRegistrationRetrievalPort {

    /**
     * Reverses the saving adapter's encoding: UUID strings become UUIDs again and hex text becomes
     * certificate bytes. A malformed stored value throws rather than being skipped.
     */
    private fun mapEntityToModel(lockRegistration: LockRegistrationEntity): LockRegistrationModel {
        return LockRegistrationModel(
            lockId = UUID.fromString(lockRegistration.lockId),
            systemId = UUID.fromString(lockRegistration.systemId),
            manufacturingCertificate = Certificate(Hex.decode(lockRegistration.manufacturingCertificate)),
            operationalCertificate = Certificate(Hex.decode(lockRegistration.operationalCertificate)),
        )
    }

    override fun loadAll(): List<LockRegistrationModel> {
        // An empty table gives an empty list.
        return lockRegistrationDao.loadAll().map(::mapEntityToModel)
    }

}

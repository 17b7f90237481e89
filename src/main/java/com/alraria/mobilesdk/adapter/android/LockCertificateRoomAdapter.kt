package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.LockCertificateDao
import com.alraria.mobilesdk.model.LockCertificate
import com.alraria.mobilesdk.spi.LockCertificateByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockCertificateDeletingPort
import com.alraria.mobilesdk.spi.LockCertificateRetrievalPort
import com.alraria.mobilesdk.spi.LockCertificateSavingPort
import com.alraria.mobilesdk.spi.LockCertificatesDeletingPort
import java.util.UUID

/**
 * Converts between LockCertificate models and entities, so callers of these ports never handle DAO
 * types.
 */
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
     * Null when the DAO holds no certificate for lockId.
     */
    override fun load(lockId: UUID): LockCertificate? {
        return lockCertificateDao.load(lockId)?.toModel()
    }

    /**
     * All certificates go to the DAO in one insert call. An empty list still makes that call.
     */
    override fun save(certificates: List<LockCertificate>) {
        lockCertificateDao.insert(certificates.map { it.toEntity() })
    }
}

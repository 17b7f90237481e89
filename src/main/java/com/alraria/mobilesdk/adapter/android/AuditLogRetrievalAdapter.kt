/*
 * Loads audit log entries from the database, either all of them or only those of one lock. Each
 * row is rebuilt as an AuditLogEntryModel through one shared mapping, so both reads return the
 * same shape and a single unreadable row fails the whole list.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.AuditLogEntryDao
import com.alraria.mobilesdk.adapter.android.room.AuditLogEntryEntity
import com.alraria.mobilesdk.model.AuditLogEntryModel
import com.alraria.mobilesdk.model.Signature
import com.alraria.mobilesdk.spi.AuditLogByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.AuditLogRetrievalPort
import org.bouncycastle.util.encoders.Hex
import java.util.UUID

class AuditLogRetrievalAdapter(
    private val auditLogEntryDao: AuditLogEntryDao,
) : AuditLogRetrievalPort, AuditLogByLockIdRetrievalPort {

    /**
     * Mirrors AuditLogSavingAdapter: the hex columns become bytes again, so encoded holds what was
     * written from model.encoded. Bad hex or a bad UUID throws.
     */
    private fun mapLogEntityToModel(entry: AuditLogEntryEntity): AuditLogEntryModel = AuditLogEntryModel(
        entryId = UUID.fromString(entry.entryId),
        lockId = UUID.fromString(entry.lockId),
        encoded = Hex.decode(entry.data),
        signature = Signature(Hex.decode(entry.signature)),
        version = entry.version
    )

    override fun loadAuditLogs(): List<AuditLogEntryModel> =
        auditLogEntryDao.loadAll().map(::mapLogEntityToModel)

    /**
     * The lock id is passed as its string form, matching how AuditLogSavingAdapter writes the
     * lockId column.
     */
    override fun loadByLockId(lockId: UUID): List<AuditLogEntryModel> =
        auditLogEntryDao.loadByLockId(lockId.toString()).map(::mapLogEntityToModel)

}

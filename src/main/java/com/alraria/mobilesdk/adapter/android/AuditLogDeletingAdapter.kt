/*
 * Removes stored audit log entries, either a given set of entry ids or every entry of one lock.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.AuditLogEntryDao
import com.alraria.mobilesdk.spi.AuditLogEntryIdDeletingPort
import com.alraria.mobilesdk.spi.AuditLogLockIdDeletingPort
import java.util.UUID

class AuditLogDeletingAdapter(
    private val auditLogEntryDao: AuditLogEntryDao,
) : AuditLogEntryIdDeletingPort,
    AuditLogLockIdDeletingPort {

    override fun delete(entryIds: List<UUID>) {
        // Each DAO call gets at most 100 ids: 250 ids give calls of 100, 100 and 50, and an empty
        // list makes none.
        entryIds.chunked(100).forEach {
            auditLogEntryDao.deleteByIds(it.map(UUID::toString))
        }
    }

    override fun delete(lockId: UUID) {
        auditLogEntryDao.deleteByLockId(lockId.toString())
    }

}

/*
 * Declares loading audit log entries for one lock, selected by its UUID.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AuditLogEntryModel
import java.util.UUID

interface AuditLogByLockIdRetrievalPort {
    fun loadByLockId(lockId: UUID): List<AuditLogEntryModel>
}

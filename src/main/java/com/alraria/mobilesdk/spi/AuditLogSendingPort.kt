/*
 * Declares sending a list of audit log entries for a given lock.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AuditLogEntryModel
import java.util.UUID

interface AuditLogSendingPort {
    fun send(lockId: UUID, entries: List<AuditLogEntryModel>)
}

/*
 * Declares deleting audit log entries given a list of their UUIDs.
 */
package com.alraria.mobilesdk.spi

import java.util.UUID

interface AuditLogEntryIdDeletingPort {
    fun delete(entryIds: List<UUID>)
}

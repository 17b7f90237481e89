/*
 * Declares loading audit log entries as a list, taking no arguments at all.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AuditLogEntryModel

interface AuditLogRetrievalPort {
    fun loadAuditLogs(): List<AuditLogEntryModel>
}

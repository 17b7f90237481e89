/*
 * Declares saving a list of collected audit log entry models in one call.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AuditLogEntryModel

interface AuditLogSavingPort {
    fun saveAuditLogs(collectedEntries: List<AuditLogEntryModel>)
}

/*
 * Declares collecting audit log entries by MAC address, delivering results through a callback.
 */
package com.alraria.mobilesdk.spi

interface AuditLogCollectingPort {
    fun collectAuditLogs(macAddress: String, auditLogEntriesCollected: (List<AuditLogEntryResponse>) -> Unit)
}

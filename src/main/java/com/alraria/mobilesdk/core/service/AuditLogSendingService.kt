/*
 * Pushes stored audit-log entries out per lock and removes them locally once sent.
 * handleAllEntries loads every stored entry, groups them by lockId and hands each group to
 * sendEntries. sendEntries sends the group, deletes those entry ids, then emits
 * AuditLogEvent.SENT, which AuditLogSequenceNumberRefreshingService listens for.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AuditLogEntryModel
import com.alraria.mobilesdk.model.AuditLogEvent
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.spi.AuditLogEntryIdDeletingPort
import com.alraria.mobilesdk.spi.AuditLogRetrievalPort
import com.alraria.mobilesdk.spi.AuditLogSendingPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.exception.InternalException
import java.util.UUID

class AuditLogSendingService(
    private val auditLogRetrievalPort: AuditLogRetrievalPort,
    private val auditLogSending: AuditLogSendingPort,
    private val auditLogDeleting: AuditLogEntryIdDeletingPort,
    private val lockEventSending: EventSendingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(AuditLogSendingService::class.java)
) {
    private fun sendEntries(
        lockId: UUID, persistedEntries: List<AuditLogEntryModel>
    ) {
        // An InternalException from any step is logged and swallowed, so later lock groups in
        // handleAllEntries are still tried. If send throws, delete is not reached and the entries
        // stay stored for the next run.
        try {
            auditLogSending.send(lockId, persistedEntries)
            auditLogDeleting.delete(persistedEntries.map { it.entryId })
            lockEventSending.sendEvent(
                EventModel.AuditLog(
                    event = AuditLogEvent.SENT,
                    lockId = lockId,
                    macAddress = ""
                )
            )
        } catch (e: InternalException) {
            logger.logError("Sending audit logs failed", e)
        }
    }

    fun handleAllEntries() {
        auditLogRetrievalPort
            .loadAuditLogs()
            .groupBy { it.lockId }
            .forEach { (lockId, entries) ->
                sendEntries(lockId, entries)
            }
    }
}

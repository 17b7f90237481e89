/*
 * Clears audit logs both in local storage and on the lock each time a lock connection event
 * arrives. delete first drops the stored entries for the lock id, then needs the lock's sequence
 * to issue the on-lock delete. On success it announces AuditLogEvent.DELETED, which
 * AuditLogCollectingService reacts to by collecting from the lock again.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AuditLogEvent
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.spi.AuditLogLockIdDeletingPort
import com.alraria.mobilesdk.spi.EventListeningPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockAuditLogDeletingPort
import com.alraria.mobilesdk.spi.SequenceRetrievalPort
import com.alraria.mobilesdk.spi.exception.LockAuditLogDeletingException
import java.util.UUID

class AuditLogDeletingService(
    private val sequenceRetrieval: SequenceRetrievalPort,
    private val lockAuditLogDeleting: LockAuditLogDeletingPort,
    private val auditLogDeleting: AuditLogLockIdDeletingPort,
    private val lockEventSending: EventSendingPort,
    lockEventListening: EventListeningPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(AuditLogDeletingService::class.java)
) {

    init {
        lockEventListening.listenToEvents(
            events = listOf(EventModel.LockConnection::class),
            onEvent = {
                delete(it.lockId, it.macAddress)
            }
        )
    }

    private fun delete(lockId: UUID, macAddress: String) {
        // Local entries are removed before the sequence is checked, so they are gone even when the
        // on-lock delete is skipped or fails.
        auditLogDeleting.delete(lockId)
        val sequence = sequenceRetrieval.load(lockId)
        if (sequence != null) {
            try {
                lockAuditLogDeleting.delete(macAddress, sequence)
            } catch (e: LockAuditLogDeletingException) {
                logger.logError("Cannot delete audit logs from lock", e)
                // Returning here means no DELETED event is sent, so this connection triggers no
                // follow-up collection.
                return
            }

            lockEventSending.sendEvent(
                event = EventModel.AuditLog(
                    event = AuditLogEvent.DELETED,
                    lockId = lockId,
                    macAddress = macAddress
                )
            )
        } else {
            // Without a sequence the lock is not asked to delete, so only an error is logged and
            // no event follows.
            logger.logError(
                "Cannot delete audit logs from lock",
                LockAuditLogDeletingException("Sequence was null")
            )
        }
    }
}

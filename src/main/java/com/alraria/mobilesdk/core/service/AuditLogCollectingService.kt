/*
 * Turns lock events into audit-log collection runs. The init block registers one listener for four
 * event classes and calls collect with the lock's id and MAC address only for the states it
 * handles; every other event returns from the lambda and does nothing. collect asks the collecting
 * port to read entries by MAC address. In its callback it stores them as AuditLogEntryModel
 * records tied to the lock id, then requests an upload for that lock. The DELETED event handled
 * here is the one AuditLogDeletingService sends after clearing a lock's log.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.AuditLogEntryModel
import com.alraria.mobilesdk.model.AuditLogEvent
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.LockCertificateStateEvent
import com.alraria.mobilesdk.model.LockOperationStateEvent
import com.alraria.mobilesdk.model.Signature
import com.alraria.mobilesdk.spi.AuditLogCollectingPort
import com.alraria.mobilesdk.spi.AuditLogSavingPort
import com.alraria.mobilesdk.spi.AuditLogUploadingPort
import com.alraria.mobilesdk.spi.EventListeningPort
import java.util.UUID

class AuditLogCollectingService(
    private val auditLogCollecting: AuditLogCollectingPort,
    private val auditLogSaving: AuditLogSavingPort,
    private val lockEventListening: EventListeningPort,
    private val auditLogUploading: AuditLogUploadingPort
) {

    init {
        lockEventListening.listenToEvents(
            events = listOf(
                EventModel.AuditLog::class,
                EventModel.LockOperation::class,
                EventModel.LockRegisteredEvent::class,
                EventModel.LockCertificate::class
            ),
            onEvent = { event ->
                when (event) {
                    is EventModel.AuditLog -> if (event.event == AuditLogEvent.DELETED) {
                        collect(event.lockId, event.macAddress)
                    } else {
                        return@listenToEvents
                    }

                    is EventModel.LockOperation -> when (event.event) {
                        // Only the four locking and unlocking states trigger a collection; any
                        // other operation state is ignored.
                        LockOperationStateEvent.LOCKED,
                        LockOperationStateEvent.LOCKING,
                        LockOperationStateEvent.UNLOCKED,
                        LockOperationStateEvent.UNLOCKING -> collect(event.lockId, event.macAddress)
                        else -> return@listenToEvents
                    }

                    is EventModel.LockRegisteredEvent -> collect(event.lockId, event.macAddress)
                    // A rebooted lock is only collected from when it can be identified
                    is EventModel.LockCertificate -> if (event.event == LockCertificateStateEvent.LOCK_REBOOTED) {
                        // Both ids are nullable on this event; if either is null, the let chain
                        // skips collect and nothing happens.
                        event.lockId?.let { lockId ->
                            event.macAddress?.let { macAddress ->
                                collect(lockId, macAddress)
                            }
                        }
                    } else {
                        return@listenToEvents
                    }
                    else -> return@listenToEvents
                }
            }
        )
    }

    /**
     * Each collected entry gets a fresh random entryId, so no two stored records share an id even
     * when the lock returns the same entry again.
     */
    private fun collect(lockId: UUID, macAddress: String) {
        return auditLogCollecting.collectAuditLogs(macAddress) { entries ->
            auditLogSaving.saveAuditLogs(entries.map { entry ->
                AuditLogEntryModel(
                    entryId = UUID.randomUUID(),
                    lockId = lockId,
                    encoded = entry.encoded,
                    signature = Signature(entry.signature),
                    version = entry.version
                )
            })
            // Called only after saveAuditLogs returns, inside the callback, so the upload for this
            // lock is requested once this batch has been handed to saving.
            auditLogUploading.upload(lockId)
        }
    }
}

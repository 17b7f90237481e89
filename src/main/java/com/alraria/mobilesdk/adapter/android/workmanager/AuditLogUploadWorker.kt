/*
 * Background job that uploads the stored audit log entries of one lock, whose id comes from the
 * LOCK_ID_KEY input, and then refreshes the locally stored sequences. Entries are loaded, sent as
 * one batch, and deleted only after sending returns; a sending failure asks WorkManager to retry,
 * with the entries still stored. The sequence refresh follows any successful result, including the
 * case where no entries were stored, and a failed fetch there is only logged.
 */
package com.alraria.mobilesdk.adapter.android.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AuditLogEntryModel
import com.alraria.mobilesdk.spi.AuditLogByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.AuditLogEntryIdDeletingPort
import com.alraria.mobilesdk.spi.AuditLogSendingPort
import com.alraria.mobilesdk.spi.SequenceFetchingPort
import com.alraria.mobilesdk.spi.SequenceReplacingPort
import com.alraria.mobilesdk.spi.exception.AuditLogSendingException
import com.alraria.mobilesdk.spi.exception.SequenceFetchingException
import java.util.UUID

class AuditLogUploadWorker(
    applicationContext: Context,
    workerParameters: WorkerParameters,
    private val auditLogByLockIdRetrieval: AuditLogByLockIdRetrievalPort,
    private val auditLogSending: AuditLogSendingPort,
    private val auditLogDeleting: AuditLogEntryIdDeletingPort,
    private val sequenceFetching: SequenceFetchingPort,
    private val sequenceReplacing: SequenceReplacingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(AuditLogUploadWorker::class.java)
) : Worker(applicationContext, workerParameters) {
    override fun doWork(): Result {
        // Without a lock id there is nothing to upload, so the job fails permanently instead of
        // retrying.
        val jobId = inputData.getString("LOCK_ID_KEY") ?: return Result.failure()

        return handleEntriesById(
            lockId = UUID.fromString(jobId)
        ).also { result ->
            if (result == Result.success()) {
                refreshSequenceNumbers()
            }
        }
    }

    private fun handleEntriesById(lockId: UUID): Result {
        return auditLogByLockIdRetrieval
            .loadByLockId(lockId)
            .takeIf { it.isNotEmpty() }
            ?.let { sendEntries(lockId, it) }
            ?: Result.success()
    }

    private fun refreshSequenceNumbers() {
        try {
            // Replace runs only after fetch returns, so a failed fetch leaves the stored sequences
            // unchanged and does not change the job's success result.
            sequenceReplacing.replace(sequenceFetching.fetchSequences())
        } catch (e: SequenceFetchingException) {
            logger.logError("Fetching sequences failed", e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun sendEntries(lockId: UUID, auditLogEntries: List<AuditLogEntryModel>): Result {
        return try {
            auditLogSending.send(
                lockId, auditLogEntries
            )
            // Deletes by the ids of the batch just sent, so entries stored after loading stay in
            // place for a later run.
            auditLogDeleting.delete(auditLogEntries.map { it.entryId })
            Result.success()
        } catch (e: AuditLogSendingException) {
            logger.logError(
                message = "Sending audit logs failed",
                throwable = e
            )
            Result.retry()
        }
    }
}

/*
 * Schedules a background upload of one lock's audit log as WorkManager work that runs
 * AuditLogUploadWorker once a network connection is available.
 */
package com.alraria.mobilesdk.adapter.android

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.alraria.mobilesdk.adapter.android.workmanager.AuditLogUploadWorker
import com.alraria.mobilesdk.spi.AuditLogUploadingPort
import java.util.UUID

class AuditLogUploadingAdapter(
    private val applicationContext: Context
) : AuditLogUploadingPort {
    /**
     * Built once and shared by every request this adapter makes.
     */
    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    override fun upload(lockId: UUID) {
        val workRequest = OneTimeWorkRequestBuilder<AuditLogUploadWorker>()
            .setConstraints(constraints)
            .addTag(lockId.toString())
            .setInputData(workDataOf("LOCK_ID_KEY" to lockId.toString()))
            .build()

        WorkManager.getInstance(applicationContext).apply {
            // The lock id string is the unique work name, so under REPLACE a second call for the
            // same lock cancels its pending or running request and enqueues the new one.
            enqueueUniqueWork(
                lockId.toString(),
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }
}

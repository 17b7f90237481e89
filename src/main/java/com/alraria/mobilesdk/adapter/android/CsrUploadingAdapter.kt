/*
 * Schedules CsrUploadWorker through WorkManager to upload the CSR of one certificate in the
 * background once a network connection is available.
 */
package com.alraria.mobilesdk.adapter.android

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.alraria.mobilesdk.adapter.android.workmanager.CsrUploadWorker
import com.alraria.mobilesdk.spi.CsrUploadingPort
import java.util.UUID

class CsrUploadingAdapter(
    private val applicationContext: Context
) :
    CsrUploadingPort {
    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    override fun startBackgroundProcess(certificateId: UUID) {
        val workRequest = OneTimeWorkRequestBuilder<CsrUploadWorker>()
            .setConstraints(constraints)
            .addTag(certificateId.toString())
            .setInputData(workDataOf("CERTIFICATE_ID_KEY" to certificateId.toString()))
            .build()

        WorkManager.getInstance(applicationContext).apply {
            // With the certificate id as unique work name and REPLACE, a repeat call for the same
            // certificate cancels the earlier request and enqueues this one. Other certificates
            // are not affected.
            enqueueUniqueWork(
                certificateId.toString(),
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }
}

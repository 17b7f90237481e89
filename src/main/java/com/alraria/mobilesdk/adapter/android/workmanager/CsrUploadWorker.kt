/*
 * Background job that sends the stored CSR for the certificate id in CERTIFICATE_ID_KEY to be
 * issued and then deletes that CSR. Missing input, an unparsable id or no stored CSR each end in
 * permanent failure, while a CertificateIssuingException ends in retry with the CSR kept.
 */
package com.alraria.mobilesdk.adapter.android.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.CertificateIssuingPort
import com.alraria.mobilesdk.spi.CsrByCertificateIdRetrievalPort
import com.alraria.mobilesdk.spi.CsrDeletingPort
import com.alraria.mobilesdk.spi.exception.CertificateIssuingException
import java.util.UUID

class CsrUploadWorker(
    applicationContext: Context,
    workerParameters: WorkerParameters,
    private val csrRetrievalByCertificateId: CsrByCertificateIdRetrievalPort,
    private val certificateIssuing: CertificateIssuingPort,
    private val csrDeleting: CsrDeletingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(CsrUploadWorker::class.java),
) : Worker(applicationContext, workerParameters) {
    override fun doWork(): Result {
        return inputData.getString("CERTIFICATE_ID_KEY")
            ?.let {
                try {
                    val credential = csrRetrievalByCertificateId
                        .load(UUID.fromString(it)) ?: return Result.failure()
                    certificateIssuing.issue(credential)
                    csrDeleting.delete(credential)
                    Result.success()
                } catch (e: IllegalArgumentException) {
                    logger.logError(
                        message = "Invalid CERTIFICATE_ID value",
                        throwable = e,
                    )
                    Result.failure()
                } catch (e: CertificateIssuingException) {
                    logger.logError(
                        message = "Certificate issuing failed",
                        throwable = e,
                    )
                    Result.retry()
                }
            }
            ?: Result.failure()
    }
}

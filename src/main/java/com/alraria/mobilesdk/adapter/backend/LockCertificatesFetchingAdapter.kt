/*
 * Fetches lock certificates from the platform backend and converts them into SDK models. The
 * adapter calls an injectable supplier, which by default builds a certificates client for the
 * current server base path on each call and asks only for AWAITING_CSR and ISSUED records. It then
 * maps every returned record through toModel. Client, server and unsupported-request failures from
 * the call are rewrapped as LockCertificatesFetchingException.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.LockCertificate
import com.alraria.mobilesdk.spi.LockCertificatesFetchingPort
import com.alraria.mobilesdk.spi.exception.LockCertificatesFetchingException
import com.alraria.platform.client.api.CertificatesApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.GetLockCertificates200Response
import com.alraria.platform.client.model.LockCertificateStatus

class LockCertificatesFetchingAdapter(
    private val serverContext: ServerContext,
    private val getLockCertificates: () -> GetLockCertificates200Response = {
        CertificatesApi(
            basePath = serverContext.get().toString(),
            client = ApiClient.builder
                .build()
        )
            .getLockCertificates(
                statuses = listOf(LockCertificateStatus.aWAITINGCSR, LockCertificateStatus.iSSUED),
            )
    },
    private val mobileSdkLogger: IMobileSdkLogger = MobileSdkLogger(LockCertificatesFetchingAdapter::class.java),
) : LockCertificatesFetchingPort {

    override fun fetch(): List<LockCertificate> {
        mobileSdkLogger.logInfo("Starting lock certificate fetching")
        // Only the network call is guarded; an unsupported status raised during conversion below
        // escapes as IllegalArgumentException and is not wrapped.
        val response = try {
            getLockCertificates()
        } catch (e: ClientException) {
            throw LockCertificatesFetchingException("Certificates fetching failed, client error", e)
        } catch (e: ServerException) {
            throw LockCertificatesFetchingException("Certificates fetching failed, server error", e)
        } catch (e: UnsupportedOperationException) {
            throw LockCertificatesFetchingException("Certificates fetching failed, unsupported request", e)
        }
        // The response object is logged before any conversion, so it is recorded even if mapping
        // fails.
        mobileSdkLogger.logInfo("Lock certificate fetching response: $response")
        return response
            .content
            .map {
                it.toModel()
            }
    }
}

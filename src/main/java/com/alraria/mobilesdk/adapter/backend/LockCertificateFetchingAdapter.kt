/*
 * Fetches a lock certificate by ID from the backend and classifies it by status. The fetch goes
 * through an injectable function, whose default builds a Certificates API client from the current
 * server URL on every call. Transport and server errors become LockCertificateFetchingException,
 * and the response is converted to the SDK model only when its status is accepted.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.spi.LockCertificateFetchingPort
import com.alraria.mobilesdk.spi.exception.LockCertificateFetchingException
import com.alraria.platform.client.api.CertificatesApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.LockCertificateResponse
import com.alraria.platform.client.model.LockCertificateStatus
import java.util.UUID

/**
 * Implementation of [LockCertificateFetchingPort] based on the cloud API "Certificates" service.
 *
 * @property supportedCertificateStatuses list with [LockCertificateStatus] values considered supported by the mobile SDK.
 * @property getLockCertificate lambda for getting lock certificate using [CertificatesApi]
 */
internal class LockCertificateFetchingAdapter(
    private val serverContext: ServerContext,
    private val getLockCertificate: (UUID) -> LockCertificateResponse = { certificateId ->
        val apiInstance = CertificatesApi(serverContext.get().toString(), ApiClient.builder.build())
        apiInstance.getLockCertificate(certificateId)
    }
) : LockCertificateFetchingPort {

    // These statuses yield Success; a certificate with any other status is reported as
    // UnsupportedCertificate rather than as an error.
    private val supportedCertificateStatuses = listOf(
        LockCertificateStatus.aWAITINGCSR,
        LockCertificateStatus.iSSUING,
        LockCertificateStatus.iSSUED,
    )

    override fun fetch(certificateId: UUID): LockCertificateFetchingPort.Result {
        // Each caught type gets its own message with the original as cause; other exceptions pass
        // through unchanged.
        val getLockCertificateResponse = try {
            getLockCertificate(certificateId)
        } catch (ex: ClientException) {
            throw LockCertificateFetchingException("Certificate fetching failed, client error", ex)
        } catch (ex: ServerException) {
            throw LockCertificateFetchingException("Certificate fetching failed, server error", ex)
        } catch (ex: UnsupportedOperationException) {
            throw LockCertificateFetchingException("Certificate fetching failed, unsupported request", ex)
        }

        // For example, an iSSUED certificate returns Success, while a status not in the list
        // returns UnsupportedCertificate without calling toModel.
        return if (supportedCertificateStatuses.contains(getLockCertificateResponse.status)) {
            LockCertificateFetchingPort.Result.Success(getLockCertificateResponse.toModel())
        } else {
            LockCertificateFetchingPort.Result.UnsupportedCertificate
        }
    }
}

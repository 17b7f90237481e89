package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.CertificateSigningRequestResponse
import com.alraria.platform.client.model.GetLockCertificates200Response
import com.alraria.platform.client.model.LockCertificateResponse
import com.alraria.platform.client.model.LockCertificateSigningRequestBody
import com.alraria.platform.client.model.LockCertificateStatus
import java.util.UUID
import java.io.IOException
import okhttp3.OkHttpClient

class CertificatesApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * The lock certificates of the logged-in client's systems
     * @param statuses only certificates in one of these statuses, all when null; sent comma-separated (optional)
     * @return GetLockCertificates200Response
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getLockCertificates(statuses: List<LockCertificateStatus>? = null): GetLockCertificates200Response {
        val localVariableQuery = mutableMapOf<String, List<String>>()
        statuses?.let { localVariableQuery["statuses"] = listOf(it.joinToString(",", transform = LockCertificateStatus::value)) }
        return request<Unit, GetLockCertificates200Response>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/certificates",
                query = localVariableQuery,
                requiresAuthentication = true
            )
        ).dataOrThrow()
    }

    /**
     * One lock certificate
     * @param certificateId the certificate
     * @return LockCertificateResponse
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getLockCertificate(certificateId: UUID): LockCertificateResponse =
        request<Unit, LockCertificateResponse>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/certificates/$certificateId",
                requiresAuthentication = true
            )
        ).dataOrThrow()

    /**
     * Send the signing request a lock made for a certificate awaiting one
     * @param certificateId the certificate
     * @param lockCertificateSigningRequestBody the CSR and the lock's signature, Base64
     * @return CertificateSigningRequestResponse
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun createLockCertificateSigningRequest(certificateId: UUID, lockCertificateSigningRequestBody: LockCertificateSigningRequestBody): CertificateSigningRequestResponse =
        request<LockCertificateSigningRequestBody, CertificateSigningRequestResponse>(
            RequestConfig(
                method = RequestMethod.POST,
                path = "/certificates/$certificateId/signing-request",
                requiresAuthentication = true,
                body = lockCertificateSigningRequestBody
            )
        ).dataOrThrow()
}

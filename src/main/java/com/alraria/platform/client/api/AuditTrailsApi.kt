package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.AuditTrailRequest
import com.alraria.platform.client.model.AuditTrailResponse
import com.alraria.platform.client.model.GetAuditTrailSequences200Response
import java.util.UUID
import java.io.IOException
import okhttp3.OkHttpClient

class AuditTrailsApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * Upload audit trail entries read from a lock
     * @param auditTrailRequest the lock and its entries
     * @return AuditTrailResponse
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun createAuditTrail(auditTrailRequest: AuditTrailRequest): AuditTrailResponse =
        request<AuditTrailRequest, AuditTrailResponse>(
            RequestConfig(
                method = RequestMethod.POST,
                path = "/audit-trails",
                requiresAuthentication = true,
                body = auditTrailRequest
            )
        ).dataOrThrow()

    /**
     * The signed audit trail sequence of each lock the user reaches
     * @param userId the user (client id)
     * @return GetAuditTrailSequences200Response
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getAuditTrailSequences(userId: UUID): GetAuditTrailSequences200Response =
        request<Unit, GetAuditTrailSequences200Response>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/users/$userId/audit-trails/sequences",
                requiresAuthentication = true
            )
        ).dataOrThrow()
}

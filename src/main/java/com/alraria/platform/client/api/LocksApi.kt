package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.LockCollection
import com.alraria.platform.client.model.LockRegistrationRequest
import com.alraria.platform.client.model.LockRegistrationResponse
import com.alraria.platform.client.model.LockTimeRequest
import com.alraria.platform.client.model.LockTimeResponse
import java.util.UUID
import java.io.IOException
import okhttp3.OkHttpClient

class LocksApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * One page of a system's locks
     * @param systemId the system
     * @param registered true for registered locks only, false for those not registered yet
     *   (the claimable ones), null for all (optional)
     * @param page zero-based page number (optional)
     * @param size page size (optional)
     * @param sort "property,asc" or "property,desc" (optional)
     * @return LockCollection
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getLocks(systemId: UUID, registered: Boolean? = null, page: Int? = null, size: Int? = null, sort: String? = null): LockCollection {
        val localVariableQuery = mutableMapOf<String, List<String>>()
        registered?.let { localVariableQuery["registered"] = listOf(it.toString()) }
        page?.let { localVariableQuery["page"] = listOf(it.toString()) }
        size?.let { localVariableQuery["size"] = listOf(it.toString()) }
        sort?.let { localVariableQuery["sort"] = listOf(it) }
        return request<Unit, LockCollection>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/systems/$systemId/locks",
                query = localVariableQuery,
                requiresAuthentication = true
            )
        ).dataOrThrow()
    }

    /**
     * Register a claimed lock with its installed certificates
     * @param systemId the system that claimed the lock
     * @param lockId the lock
     * @param lockRegistrationRequest the lock's certificates as PEM and the registering user
     * @return LockRegistrationResponse with the permission granted on the lock
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun registerLock(systemId: UUID, lockId: UUID, lockRegistrationRequest: LockRegistrationRequest): LockRegistrationResponse =
        request<LockRegistrationRequest, LockRegistrationResponse>(
            RequestConfig(
                method = RequestMethod.POST,
                path = "/systems/$systemId/locks/$lockId/registration",
                requiresAuthentication = true,
                body = lockRegistrationRequest
            )
        ).dataOrThrow()

    /**
     * Have the current time signed for a lock whose clock lags
     * @param uid the system
     * @param lockId the lock
     * @param body the lock's time as it reported it, with its signature
     * @return LockTimeResponse with the signed time and the delegation to present it with
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun createUpdateTime(uid: UUID, lockId: UUID, body: LockTimeRequest): LockTimeResponse =
        request<LockTimeRequest, LockTimeResponse>(
            RequestConfig(
                method = RequestMethod.POST,
                path = "/systems/$uid/locks/$lockId/time",
                requiresAuthentication = true,
                body = body
            )
        ).dataOrThrow()
}

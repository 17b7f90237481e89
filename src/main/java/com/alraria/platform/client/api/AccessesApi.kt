package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.LockAccessResponse
import java.util.UUID
import java.io.IOException
import okhttp3.OkHttpClient

class AccessesApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * One page of a user's lock accesses
     * @param userId the user (client id)
     * @param pageToken the nextPageToken of the page before, null for the first page (optional)
     * @return LockAccessResponse; its nextPageToken is null on the last page
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getLockAccesses(userId: UUID, pageToken: String? = null): LockAccessResponse {
        val localVariableQuery = mutableMapOf<String, List<String>>()
        pageToken?.let { localVariableQuery["pageToken"] = listOf(it) }
        return request<Unit, LockAccessResponse>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/users/$userId/accesses",
                query = localVariableQuery,
                requiresAuthentication = true
            )
        ).dataOrThrow()
    }
}

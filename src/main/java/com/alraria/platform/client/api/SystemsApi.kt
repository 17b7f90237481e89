package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.GetSystems200Response
import java.io.IOException
import okhttp3.OkHttpClient

class SystemsApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * The systems the logged-in client belongs to
     * @return GetSystems200Response
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getSystems(): GetSystems200Response =
        request<Unit, GetSystems200Response>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/systems",
                requiresAuthentication = true
            )
        ).dataOrThrow()
}

package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.ClientActivationRequest
import com.alraria.platform.client.model.ClientActivationResponse
import java.io.IOException
import okhttp3.OkHttpClient

class ClientsApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * Activate a client with an invitation code. Needs no token: the client has no credentials
     * before this call.
     * @param clientActivationRequest invitation code and the Mobile Keys endpoint id
     * @return ClientActivationResponse with the new client's id and access key
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun activateClient(clientActivationRequest: ClientActivationRequest): ClientActivationResponse =
        request<ClientActivationRequest, ClientActivationResponse>(
            RequestConfig(
                method = RequestMethod.POST,
                path = "/clients/activation",
                requiresAuthentication = false,
                body = clientActivationRequest
            )
        ).dataOrThrow()
}

package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.LoginRequest
import com.alraria.platform.client.model.LoginResponse
import java.io.IOException
import okhttp3.OkHttpClient

/**
 * Logs a client in; the token it gives authenticates the other calls.
 */
class LoginApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * Log in with user ID and Access Key
     * @param loginRequest the client's credentials
     * @return LoginResponse with the bearer token
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun login(loginRequest: LoginRequest): LoginResponse =
        request<LoginRequest, LoginResponse>(
            RequestConfig(
                method = RequestMethod.POST,
                path = "/login",
                requiresAuthentication = false,
                body = loginRequest
            )
        ).dataOrThrow()
}

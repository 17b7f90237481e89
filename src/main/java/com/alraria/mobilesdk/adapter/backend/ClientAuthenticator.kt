/*
 * Runs when the HTTP client receives an authentication challenge. It logs in with the stored
 * access key and user ID, and saves the token in the shared ApiClient.accessToken. It then retries
 * the original request with a Bearer header.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.platform.client.api.LoginApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.model.LoginRequest
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class ClientAuthenticator(
	private val loginApi: LoginApi,
	private val credentialsContext: ClientCredentialsContext,
	private val logger: IMobileSdkLogger = MobileSdkLogger(ClientAuthenticator::class.java)
) : Authenticator {

	override fun authenticate(route: Route?, response: Response): Request? {
		val credentials = credentialsContext.get()
		val accessKey = credentials.accessKey
		val userId = credentials.userId
		return try {
			val loginResponse = loginApi.login(LoginRequest(accessKey, userId))
			ApiClient.accessToken = loginResponse.token
			response.request.newBuilder()
				.header("Authorization", "Bearer ${ApiClient.accessToken}").build()
		} catch (error: Exception) {
			logger.logError("ClientAuthenticator Error", error)
			null
		}
	}
}

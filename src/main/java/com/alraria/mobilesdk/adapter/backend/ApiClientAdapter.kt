/*
 * Configures the shared ApiClient.builder used by the backend adapters. setupInterceptors adds the
 * vendor header interceptor carrying the given version. setupClientAuthenticator installs a
 * ClientAuthenticator whose LoginApi targets the environment URL and is built from that same
 * builder.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.spi.ClientAuthenticatorSetupPort
import com.alraria.platform.client.api.LoginApi
import com.alraria.platform.client.infrastructure.ApiClient
import java.net.URL

internal class ApiClientAdapter(private val credentialsContext: ClientCredentialsContext) : ClientAuthenticatorSetupPort {

	private fun addVendorSpecificHeaderInterceptor(version: String) {
		ApiClient.builder.addInterceptor(VendorSpecificHeaderInterceptor(version))
	}

	private fun addHttpLoggingInterceptor() {
	}

	override fun setupClientAuthenticator(environmentUrl: URL) {
		ApiClient.builder.authenticator(
			ClientAuthenticator(
				loginApi = LoginApi(
					basePath = environmentUrl.toString(),
					client = ApiClient.builder.build()
				),
				credentialsContext = credentialsContext
			)
		)
	}

	fun setupInterceptors(version: String) {
		addVendorSpecificHeaderInterceptor(version)
		addHttpLoggingInterceptor()
	}
}

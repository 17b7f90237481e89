/*
 * Activates this client against the backend with an invitation code and endpoint ID, then stores
 * the credentials the server returns. Each call builds a new API client from the current server
 * URL, so a URL set beforehand takes effect on the next activation.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.spi.ClientRegistrationPort
import com.alraria.mobilesdk.spi.exception.ClientRegistrationException
import com.alraria.platform.client.api.ClientsApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.ClientActivationRequest

/**
 * Implementation of [ClientRegistrationPort] based on the cloud API "Clients" service.
 */
class ClientRegistrationAdapter(
    private val serverContext: ServerContext,
    private val credentialsContext: ClientCredentialsContext,
) : ClientRegistrationPort {
    override fun activate(endpointId: Int, invitationCode: String) {
        val apiInstance = ClientsApi(serverContext.get().toString(), ApiClient.builder.build())
        val activationRequest = ClientActivationRequest(invitationCode, endpointId)

        try {
            val response = apiInstance.activateClient(activationRequest)
            // Credentials are saved only after a successful response. Client, server and
            // unsupported-operation failures are rethrown as ClientRegistrationException with the
            // original as cause, and nothing is stored.
            credentialsContext.set(ClientCredentials(response.clientId, response.clientAccessKey))
        } catch (ex: ClientException) {
            throw ClientRegistrationException(cause = ex)
        } catch (ex: ServerException) {
            throw ClientRegistrationException(cause = ex)
        } catch (ex: UnsupportedOperationException) {
            throw ClientRegistrationException(cause = ex)
        }
    }
}

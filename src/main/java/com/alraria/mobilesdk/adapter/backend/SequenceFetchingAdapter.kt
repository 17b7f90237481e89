/*
 * Fetches the current user's audit-trail sequences from the backend and turns each one into a
 * SequenceModel. Each call builds a new AuditTrailsApi from the URL currently held by
 * ServerContext and reads the user id from the credentials context, so changes to either apply on
 * the next fetch. Client, server, unsupported-operation and socket-timeout errors are wrapped in
 * SequenceFetchingException, and any other exception propagates unchanged.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.SequenceModel
import com.alraria.mobilesdk.spi.SequenceFetchingPort
import com.alraria.mobilesdk.spi.exception.SequenceFetchingException
import com.alraria.platform.client.api.AuditTrailsApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException

import java.net.SocketTimeoutException

import org.bouncycastle.util.encoders.Base64

internal class SequenceFetchingAdapter(private val serverContext: ServerContext,
                                       private val credentialsContext: ClientCredentialsContext
) : SequenceFetchingPort {

    @Throws(SequenceFetchingException::class)
    override fun fetchSequences() =
            AuditTrailsApi(serverContext.get().toString(), ApiClient.builder.build()).run {
                try {
                    getAuditTrailSequences(userId = credentialsContext.get().userId).content?.map {
                        // The signature arrives Base64-encoded and is decoded to raw bytes, while
                        // lockId and number are passed through unchanged.
                        SequenceModel(it.lockId, it.number, Base64.decode(it.signature))
                    } ?: emptyList() // Null content from the service is treated as an empty list.
                } catch (e: Exception) {
                    when (e) {
                        is ClientException, is ServerException, is UnsupportedOperationException, is SocketTimeoutException ->
                            throw SequenceFetchingException(cause = e)
                        else -> throw e
                    }
                }
            }
}

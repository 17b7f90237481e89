/*
 * Fetches the list of systems from a SystemsApi built from the current ServerContext URL and maps
 * each entry to a SystemModel whose public key is deserialized. Client, server and
 * unsupported-operation errors are wrapped in SystemFetchingException, and anything else
 * propagates.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.SystemModel
import com.alraria.mobilesdk.spi.SystemFetchingPort
import com.alraria.mobilesdk.spi.exception.SystemFetchingException
import com.alraria.platform.client.api.SystemsApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException

internal class SystemFetchingAdapter(private val serverContext: ServerContext) : SystemFetchingPort {

    @Throws(SystemFetchingException::class)
    override fun fetchSystems() =
            SystemsApi(serverContext.get().toString(), ApiClient.builder.build()).run {
                try {
                    // A null content list throws NullPointerException here, and the catch rethrows
                    // it unwrapped, whereas the sequence fetch treats null content as an empty
                    // list.
                    getSystems().content!!.map {
                        SystemModel(it.id, it.name, PublicKeyDeserializer().deserialize(it.publicKey))
                    }
                } catch (e: Exception) {
                    when (e) {
                        is ClientException, is ServerException, is UnsupportedOperationException ->
                            throw SystemFetchingException(cause = e)
                        else -> throw e
                    }
                }
            }
}

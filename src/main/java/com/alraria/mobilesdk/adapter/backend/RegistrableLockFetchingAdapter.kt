/*
 * Lists a system's locks from the platform backend as registrable lock models. Each call builds a
 * locks client for the current server base path and requests the given page and size, sorted by
 * name ascending. It maps each entry to its id and name, taking the system id from the argument
 * rather than the response. Client, server and unsupported-request failures are all rewrapped as
 * RegistrableLockFetchException.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.RegistrableLockModel
import com.alraria.mobilesdk.spi.RegistrableLockFetchingPort
import com.alraria.mobilesdk.spi.exception.RegistrableLockFetchException
import com.alraria.platform.client.api.LocksApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException

import java.util.UUID

class RegistrableLockFetchingAdapter(
    private val serverContext: ServerContext,
) : RegistrableLockFetchingPort {

    override fun fetchRegistrableLocks(systemId: UUID, page: Int, size: Int): List<RegistrableLockModel> {
        val lockService =
            LocksApi(
                basePath = serverContext.get().toString(),
                client = ApiClient.builder.build()
            )

        try {
            return lockService
                .getLocks(
                    systemId,
                    false,
                    page,
                    size,
                    "name,asc"
                )
                .content.map {
                    // Only the content list is mapped, so any other fields of the page response
                    // are dropped.
                    RegistrableLockModel(
                        lockId = it.id,
                        systemId = systemId,
                        name = it.name
                    )
                }
        } catch (e: ClientException) {
            throw RegistrableLockFetchException(
                cause = e
            )
        } catch (e: ServerException) {
            throw RegistrableLockFetchException(
                cause = e
            )
        } catch (e: UnsupportedOperationException) {
            throw RegistrableLockFetchException(
                cause = e
            )
        }
    }
}

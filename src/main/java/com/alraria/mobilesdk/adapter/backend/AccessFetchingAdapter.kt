/*
 * Fetches the signed-in user's lock accesses from the backend one page at a time and flattens them
 * into AccessModel entries. fetch calls getAccesses with the stored user ID and the current page
 * token, and maps each page's items through mapAccesses. It then moves to the next token through
 * updatePageToken, stopping once the token is null. Client, server, unsupported-operation and I/O
 * failures are rethrown as AccessFetchingException, so callers handle one exception type.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AccessModel
import com.alraria.mobilesdk.model.Delegation
import com.alraria.mobilesdk.spi.AccessFetchingPort
import com.alraria.mobilesdk.spi.exception.AccessFetchingException
import com.alraria.platform.client.api.AccessesApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.LockAccessResponse
import com.alraria.platform.client.model.LockAccessResponseItemsInner
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.UUID
import org.bouncycastle.util.encoders.Hex

internal class AccessFetchingAdapter(
    private val serverContext: ServerContext,
    private val credentialsContext: ClientCredentialsContext,
    private val getAccesses: (UUID, String?) -> LockAccessResponse = { userId, pageToken ->
        AccessesApi(
            basePath = serverContext.get().toString(),
            client = ApiClient.builder.build()
        ).getLockAccesses(userId = userId, pageToken = pageToken)
    },
    private val logger: IMobileSdkLogger = MobileSdkLogger(AccessFetchingAdapter::class.java)
) : AccessFetchingPort {

    private val publicKeyDeserializer = PublicKeyDeserializer()

    // Emits one model per validity, so a lock with 2 accesses, each with 3 permissions of 2
    // validities, yields 12 models; a permission with no validities yields none.
    private fun mapAccesses(content: List<LockAccessResponseItemsInner>): List<AccessModel> =
        content.flatMap { lockAccess ->
            lockAccess.accesses.flatMap { access ->
                access.permissions.flatMap { permission ->
                    permission.validities.map { validity ->
                        AccessModel(
                            lockId = lockAccess.lockId,
                            systemId = lockAccess.systemId,
                            lockName = lockAccess.title,
                            delegation = Delegation(Hex.decode(permission.delegation)),
                            publicKey = publicKeyDeserializer.deserialize(access.publicKey),
                            start = validity.start,
                            end = validity.end,
                            permissionId = permission.permissionId,
                            permissions = permission.type.mapToPermissionList()
                        )
                    }
                }
            }
        }

    // On the first round the current token is null, so a null next token ends the loop rather than
    // matching it as a repeat.
    private fun updatePageToken(currentPageToken: String?, nextPageToken: String?): String? =
        when (nextPageToken) {
            null -> null
            // A repeated token would make fetch request the same page forever, so it is treated as
            // a server error, which fetch wraps.
            currentPageToken -> {
                val msg = "Page token is the same than in previous round"
                logger.logError(msg)
                throw ServerException(msg)
            }
            else -> nextPageToken
        }

    override fun fetch(): List<AccessModel> {
        try {
            val list = mutableListOf<AccessModel>()
            var pageToken: String? = null
            var response: LockAccessResponse
            do {
                // Credentials are read again for each page rather than once before the loop.
                response = getAccesses(credentialsContext.get().userId, pageToken)
                list.addAll(mapAccesses(response.items))
                pageToken = updatePageToken(pageToken, response.nextPageToken)
            } while (pageToken != null)
            return list
        } catch (e: ClientException) {
            throw AccessFetchingException(cause = e)
        } catch (e: ServerException) {
            throw AccessFetchingException(cause = e)
        } catch (e: UnsupportedOperationException) {
            throw AccessFetchingException(cause = e)
        } catch (e: SocketTimeoutException) {
            throw AccessFetchingException(cause = e)
        } catch (e: IOException) {
            throw AccessFetchingException(cause = e)
        }
    }
}

/*
 * Asks the backend to issue a signed time for a lock, sends the lock's current signed time with
 * the request, and turns the reply into a SignedTimeModel. The private helper builds a LocksApi
 * from the current ServerContext URL on each call. The public fetch supplies the user id from the
 * credentials context. Client, server and unsupported-operation errors become
 * SignedTimeFetchingException, and other exceptions propagate.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.Delegation
import com.alraria.mobilesdk.model.LockTimeModel
import com.alraria.mobilesdk.model.Signature
import com.alraria.mobilesdk.model.SignedTimeModel
import com.alraria.mobilesdk.spi.SignedTimeFetchingPort
import com.alraria.mobilesdk.spi.exception.SignedTimeFetchingException
import com.alraria.platform.client.api.LocksApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.LockTimeRequest
import com.alraria.platform.client.model.LockTimeResponse

import java.io.IOException
import java.util.UUID

import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.Hex

internal class SignedTimeFetchingAdapter(private val serverContext: ServerContext,
                                         private val credentialsContext: ClientCredentialsContext
) : SignedTimeFetchingPort {

    /**
     * The systemId is sent as the uid path value and the userId as deviceId, and the current
     * signature's encoded bytes are sent Base64-encoded.
     */
    @Throws(IOException::class)
    private fun createUpdateTime(userId: UUID,
                                 lockId: UUID,
                                 systemId: UUID,
                                 currentLockTime: LockTimeModel): LockTimeResponse =
        LocksApi(serverContext.get().toString(), ApiClient.builder.build()).createUpdateTime(
            uid = systemId,
            lockId = lockId,
            body = LockTimeRequest(
                deviceId = userId,
                lockTime = currentLockTime.time,
                lockTimeSignature = Base64.encode(currentLockTime.signature.encoded)
            )
        )

    @Throws(SignedTimeFetchingException::class)
    override fun fetchSignedTime(lockId: UUID, systemId: UUID, currentLockTime: LockTimeModel) =
            try {
                val response = createUpdateTime(credentialsContext.get().userId, lockId, systemId, currentLockTime)

                // The delegation comes back hex-encoded and the signature Base64-encoded. If
                // delegation, time or signature is null, the !! throws NullPointerException, which
                // the catch below rethrows without wrapping it.
                SignedTimeModel(
                    Delegation(Hex.decode(response.delegation!!)),
                    LockTimeModel(
                        time = response.time!!,
                        signature = Signature(Base64.decode(response.signature!!))
                    )
                )
            } catch (e: Exception) {
                // SocketTimeoutException is not listed here, so unlike in the sequence fetch it
                // propagates unwrapped.
                when (e) {
                    is ClientException, is ServerException, is UnsupportedOperationException ->
                        throw SignedTimeFetchingException(cause = e)
                    else -> throw e
                }
            }
}

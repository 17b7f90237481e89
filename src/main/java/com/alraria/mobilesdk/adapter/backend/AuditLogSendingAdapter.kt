/*
 * Uploads one lock's audit log entries to the backend as a single request. Each entry's encoded
 * bytes and the encoded form of its signature are hex-encoded, and its version is passed through
 * unchanged. Client, server, unsupported-operation and I/O failures are rethrown as
 * AuditLogSendingException.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.AuditLogEntryModel
import com.alraria.mobilesdk.spi.AuditLogSendingPort
import com.alraria.mobilesdk.spi.exception.AuditLogSendingException
import com.alraria.platform.client.api.AuditTrailsApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.AuditTrailEntry
import com.alraria.platform.client.model.AuditTrailRequest
import java.io.IOException
import java.util.UUID
import org.bouncycastle.util.encoders.Hex

internal class AuditLogSendingAdapter(private val serverContext: ServerContext) : AuditLogSendingPort {

    private fun mapPersistedEntryModelToAuditTrailEntry(entry: AuditLogEntryModel) = AuditTrailEntry(
        encoded = Hex.toHexString(entry.encoded),
        signature = Hex.toHexString(entry.signature.encoded),
        version = entry.version
    )

    override fun send(lockId: UUID, entries: List<AuditLogEntryModel>) {
        // An empty list returns at once: no API object is built and no request is sent.
        if (entries.isNotEmpty()) {
            // The API is built per call, so the current server URL from the context is used each
            // time.
            val auditTrailsApi = AuditTrailsApi(
                basePath = serverContext.get().toString(),
                client = ApiClient.builder.build()
            )
            // All entries go in one request for the given lock, in the order the caller supplied
            // them.
            val auditTrailRequest = AuditTrailRequest(
                lockId = lockId,
                auditTrailEntries = entries.map(::mapPersistedEntryModelToAuditTrailEntry)
            )
            // A network failure is wrapped too, so the upload worker retries it.
            try {
                auditTrailsApi.createAuditTrail(auditTrailRequest)
            } catch (exception: ClientException) {
                throw AuditLogSendingException(cause = exception)
            } catch (exception: ServerException) {
                throw AuditLogSendingException(cause = exception)
            } catch (exception: UnsupportedOperationException) {
                throw AuditLogSendingException(cause = exception)
            } catch (exception: IOException) {
                throw AuditLogSendingException(cause = exception)
            }
        }
    }
}

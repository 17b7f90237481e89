/*
 * Registers a lock with the platform backend for a given system. Each call builds a fresh locks
 * client for the current server base path. It packs both installed certificates as PEM text,
 * together with the user id from the client credentials, and posts the registration. Backend
 * failures are sorted into two SDK exceptions: a rejected request versus any other failure.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.InstalledCertificatesModel
import com.alraria.mobilesdk.spi.LockRegistrationPort
import com.alraria.mobilesdk.spi.exception.InvalidRequestException
import com.alraria.mobilesdk.spi.exception.LockRegistrationException
import com.alraria.platform.client.api.LocksApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.LockRegistrationRequest

import java.net.HttpURLConnection
import java.util.UUID

class LockRegistrationAdapter(
    private val serverContext: ServerContext,
    private val credentialsContext: ClientCredentialsContext,
) : LockRegistrationPort {

    /**
     * One serializer instance is reused for both certificates of every registration.
     */
    private val pemSerializer = PemSerializer()

    override fun register(
        lockId: UUID,
        systemId: UUID,
        installedCertificates: InstalledCertificatesModel
    ) {
        val lockService =
            LocksApi(
                basePath = serverContext.get().toString(),
                client = ApiClient.builder.build()
            )

        val registrationRequest =
            LockRegistrationRequest(
                manufacturingCertificate = pemSerializer.serialize(installedCertificates.manufacturingCertificate),
                operationalCertificate = pemSerializer.serialize(installedCertificates.operationalCertificate),
                userId = credentialsContext.get().userId
            )
        try {
            lockService.registerLock(systemId, lockId, registrationRequest)
        } catch (e: ClientException) {
            // A 400 or 422 status means the backend rejected the request contents and becomes
            // InvalidRequestException; any other client status, such as 401 or 404, becomes
            // LockRegistrationException.
            when (e.statusCode) {
                HttpURLConnection.HTTP_BAD_REQUEST,
                HttpUrlConnectionExtension.HTTP_UNPROCESSABLE_ENTITY -> throw InvalidRequestException(
                    "Lock registration failed",
                    e
                )
                else -> throw LockRegistrationException(
                    cause = e
                )
            }
        } catch (e: ServerException) {
            throw LockRegistrationException(
                cause = e
            )
        } catch (e: UnsupportedOperationException) {
            throw LockRegistrationException(
                cause = e
            )
        }
    }
}

/**
 * Supplies the 422 status code, for which HttpURLConnection defines no constant.
 */
private object HttpUrlConnectionExtension {
    const val HTTP_UNPROCESSABLE_ENTITY = 422
}

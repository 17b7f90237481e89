package com.alraria.platform.client.api

import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.RequestConfig
import com.alraria.platform.client.infrastructure.RequestMethod
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.FirmwareResponse
import com.alraria.platform.client.model.FirmwareVersionResponse
import java.util.UUID
import java.io.IOException
import okhttp3.OkHttpClient

class FirmwareApi(basePath: String, client: OkHttpClient = ApiClient.defaultClient) : ApiClient(basePath, client) {

    /**
     * The firmware version offered for a lock of this hardware that runs this firmware
     * @param hardwareVersion the lock's hardware version
     * @param firmwareVersion the lock's firmware version
     * @return FirmwareVersionResponse
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getAvailableFirmwareVersion(hardwareVersion: String, firmwareVersion: String): FirmwareVersionResponse =
        request<Unit, FirmwareVersionResponse>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/firmware/version",
                query = mutableMapOf(
                    "hardwareVersion" to listOf(hardwareVersion),
                    "firmwareVersion" to listOf(firmwareVersion)
                ),
                requiresAuthentication = true
            )
        ).dataOrThrow()

    /**
     * The offered firmware image and key table for one of the user's locks
     * @param userId the user (client id)
     * @param lockId the lock
     * @param hardwareVersion the lock's hardware version
     * @param firmwareVersion the lock's firmware version
     * @return FirmwareResponse, image and key Base64
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    fun getFirmware(userId: UUID, lockId: UUID, hardwareVersion: String, firmwareVersion: String): FirmwareResponse =
        request<Unit, FirmwareResponse>(
            RequestConfig(
                method = RequestMethod.GET,
                path = "/users/$userId/locks/$lockId/firmware",
                query = mutableMapOf(
                    "hardwareVersion" to listOf(hardwareVersion),
                    "firmwareVersion" to listOf(firmwareVersion)
                ),
                requiresAuthentication = true
            )
        ).dataOrThrow()
}

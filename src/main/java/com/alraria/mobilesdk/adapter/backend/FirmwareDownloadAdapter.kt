/*
 * Downloads a firmware image for the lock identified by a public key and decodes it for
 * installation. The request is built from the user ID in the stored credentials, the lock ID
 * looked up from the key bytes, and the hardware and firmware versions. The Base64 key and payload
 * in the response are decoded into bytes and wrapped in a Success result.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.FirmwareDownloadPort
import com.alraria.mobilesdk.spi.LockIdRetrievalPort
import com.alraria.platform.client.api.FirmwareApi
import com.alraria.platform.client.infrastructure.ApiClient
import java.util.Base64

/**
 * Implementation of [FirmwareDownloadPort] based on the cloud API "Firmware" service.
 */
class FirmwareDownloadAdapter(
    private val serverContext: ServerContext,
    private val credentialsContext: ClientCredentialsContext,
    private val lockIdRetrieval: LockIdRetrievalPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(FirmwareDownloadAdapter::class.java),
) : FirmwareDownloadPort {
    override fun download(publicKeyBytes: ByteArray, firmwareVersion: String, hardwareVersion: String): FirmwareDownloadPort.Result {
        val apiInstance = FirmwareApi(serverContext.get().toString(), ApiClient.builder.build())
        // This runs outside the try, so missing credentials throw instead of yielding Failed.
        val userId = credentialsContext.get().userId

        logger.logInfo("Firmware download starting ($firmwareVersion/$hardwareVersion)")

        return try {
            val lockId = requireNotNull(lockIdRetrieval.getLockIdByPublicKeyBytes(publicKeyBytes))

            val firmware = apiInstance.getFirmware(userId, lockId, hardwareVersion, firmwareVersion)
            val fWVersion = firmware.firmwareVersion
            val key = Base64.getDecoder().decode(firmware.key)
            val encoded = Base64.getDecoder().decode(firmware.encoded)

            logger.logInfo("Firmware download succeeded")
            FirmwareDownloadPort.Result.Success(lockId, fWVersion, key, encoded)
        } catch (ex: Exception) {
            logger.logError("Firmware download failed with exception: $ex")
            FirmwareDownloadPort.Result.Failed()
        }
    }
}

/*
 * Asks the backend which firmware version is available for a hardware version, compares it with
 * the installed one and returns a status string instead of throwing. The result is UpToDate when
 * the versions match, the available version string when they differ, and Failed when one of the
 * caught request errors occurs.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.FirmwareCheckPort
import com.alraria.platform.client.api.FirmwareApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import java.net.ConnectException

/**
 * Implementation of [FirmwareCheckPort] based on the cloud API "Firmware" service.
 */
class FirmwareCheckAdapter(
    private val serverContext: ServerContext,
    private val logger: IMobileSdkLogger = MobileSdkLogger(FirmwareCheckAdapter::class.java)
) : FirmwareCheckPort {
    override fun check(publicKeyBytes: ByteArray, firmwareVersion: String, hardwareVersion: String): String {
        // Stays Failed unless the request returns; exceptions outside the four caught types still
        // propagate.
        var result = "Failed"

        // Built on each call from the server URL held at that moment.
        val apiInstance = FirmwareApi(serverContext.get().toString(), ApiClient.builder.build())

        logger.logInfo("Firmware check starting ($firmwareVersion/$hardwareVersion)")

        try {
            val availableFirmwareVersion = apiInstance.getAvailableFirmwareVersion(hardwareVersion, firmwareVersion)

            // This is an exact string comparison: installed "1.2" with available "1.3" returns
            // "1.3", while "1.2" against "1.2" returns UpToDate.
            if (availableFirmwareVersion.firmwareVersion == firmwareVersion) {
                result = "UpToDate"
            } else {
                logger.logInfo("Firmware check succeeded with version result: ${availableFirmwareVersion.firmwareVersion}")

                result = availableFirmwareVersion.firmwareVersion
            }
        } catch (ex: ClientException) {
            logger.logError("Firmware check failed with exception: $ex")
        } catch (ex: ConnectException) {
            logger.logError("Firmware check failed with exception: $ex")
        } catch (ex: ServerException) {
            logger.logError("Firmware check failed with exception: $ex")
        } catch (ex: UnsupportedOperationException) {
            logger.logError("Firmware check failed with exception: $ex")
        }

        return result
    }
}

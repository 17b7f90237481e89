/*
 * Maps the string returned by the firmware check port to a typed result. The two fixed strings
 * "UpToDate" and "Failed" map to those results, and any other string, including an empty one, is
 * wrapped in Available as it stands.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.FirmwareCheck
import com.alraria.mobilesdk.spi.FirmwareCheckPort

internal class FirmwareCheckUseCase(
    private val adapter: FirmwareCheckPort
) : FirmwareCheck {

    override fun checkFirmwareVersion(
        publicKeyBytes: ByteArray,
        firmwareVersion: String,
        hardwareVersion: String,
        callback: Consumer<FirmwareCheck.Result>
    ) {
        when (val portResult = adapter.check(publicKeyBytes, firmwareVersion, hardwareVersion)) {
            "UpToDate" -> callback.accept(FirmwareCheck.Result.UpToDate())
            "Failed" -> callback.accept(FirmwareCheck.Result.Failed())
            else -> callback.accept(FirmwareCheck.Result.Available(portResult))
        }
    }
}

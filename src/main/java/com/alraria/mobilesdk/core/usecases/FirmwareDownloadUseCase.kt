/*
 * Downloads a firmware package through the download port. On a Success result it stores the
 * package through the saving port and then reports Success to the callback. Any other port result
 * reports Failed and saves nothing.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.FirmwareDownload
import com.alraria.mobilesdk.spi.FirmwareDownloadPort
import com.alraria.mobilesdk.spi.FirmwareSavingPort

internal class FirmwareDownloadUseCase(
    private val downloadAdapter: FirmwareDownloadPort,
    private val savingAdapter: FirmwareSavingPort
) : FirmwareDownload {

    override fun downloadFirmware(
        publicKeyBytes: ByteArray,
        firmwareVersion: String,
        hardwareVersion: String,
        callback: Consumer<FirmwareDownload.Result>
    ) {
        when (val portResult = downloadAdapter.download(publicKeyBytes, firmwareVersion, hardwareVersion)) {
            is FirmwareDownloadPort.Result.Success -> {
                // Lock id, firmware version, key table and image come from the port result, but
                // the hardware version is the caller's own argument, not a value from the
                // download.
                savingAdapter.insert(
                    portResult.lockId,
                    portResult.firmwareVersion,
                    hardwareVersion,
                    portResult.keyTable,
                    portResult.firmwareImage
                )
                callback.accept(FirmwareDownload.Result.Success())
            }
            else -> callback.accept(FirmwareDownload.Result.Failed())
        }
    }
}

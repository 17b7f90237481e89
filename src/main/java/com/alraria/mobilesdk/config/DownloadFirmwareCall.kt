package com.alraria.mobilesdk.config

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.FirmwareDownload

import kotlin.Lazy

// Downloads the firmware with the lazily resolved [FirmwareDownload].
internal suspend fun downloadFirmwareCall(
    publicKeyBytes: ByteArray,
    firmwareVersion: String,
    hardwareVersion: String,
    callback: Consumer<FirmwareDownload.Result>,
    instance: Lazy<FirmwareDownload>
) {
    // publicKeyBytes is passed on unchanged. value resolves the instance once and
    // reuses it, and results arrive through callback.
    instance.value
        .downloadFirmware(publicKeyBytes, firmwareVersion, hardwareVersion, callback)
}

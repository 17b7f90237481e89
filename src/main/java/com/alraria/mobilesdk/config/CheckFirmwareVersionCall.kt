/*
 * Passes a public key and two version strings to a firmware checker that is resolved only when the
 * call runs.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.FirmwareCheck

import kotlin.Lazy

// Checks the firmware version with the lazily resolved [FirmwareCheck].
internal suspend fun checkFirmwareVersionCall(
    publicKeyBytes: ByteArray,
    firmwareVersion: String,
    hardwareVersion: String,
    callback: Consumer<FirmwareCheck.Result>,
    instance: Lazy<FirmwareCheck>
) {
    // The first read of value initializes the checker, and later reads reuse that same instance.
    instance.value
        .checkFirmwareVersion(publicKeyBytes, firmwareVersion, hardwareVersion, callback)
}

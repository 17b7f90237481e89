/*
 * Declares a firmware version check for a device described by its public key bytes and its
 * firmware and hardware versions.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer

interface FirmwareCheck {
    fun checkFirmwareVersion(
        publicKeyBytes: ByteArray,
        firmwareVersion: String,
        hardwareVersion: String,
        callback: Consumer<Result>
    )

    /**
     * Result is open rather than sealed, so a when over it needs an else branch; UpToDate and
     * Failed are plain classes, so test them with is, not ==.
     */
    open class Result {
        data class Available(val version: String) : Result()
        class UpToDate : Result()
        class Failed : Result()
    }
}

/*
 * Declares a firmware download that takes the same key and version inputs as the check, and
 * reports only success or failure.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer

interface FirmwareDownload {
    fun downloadFirmware(
        publicKeyBytes: ByteArray,
        firmwareVersion: String,
        hardwareVersion: String,
        callback: Consumer<Result>
    )

    /**
     * Success and Failed are plain classes without data equality, so test them with is rather than
     * ==.
     */
    open class Result {
        class Success: Result()
        class Failed: Result()
    }
}

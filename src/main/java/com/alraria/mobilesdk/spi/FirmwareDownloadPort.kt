/*
 * Declares downloading firmware for a lock's key bytes and versions; the result is Success,
 * holding the lock id, version, key table and image, or Failed.
 */
package com.alraria.mobilesdk.spi

import java.util.UUID

interface FirmwareDownloadPort {
    fun download(publicKeyBytes: ByteArray, firmwareVersion: String, hardwareVersion: String): Result

    /**
     * Result is open, so a when over it needs an else branch beyond Success and Failed.
     */
    open class Result {
        class Success internal constructor(
            val lockId: UUID,
            val firmwareVersion: String,
            val keyTable: ByteArray,
            val firmwareImage: ByteArray
        ) : Result()

        class Failed : Result()
    }
}

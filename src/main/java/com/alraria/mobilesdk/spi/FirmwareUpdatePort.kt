package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.FileType

/**
 * Carries both a Double percentage and raw byte counts for a transfer of one fileType.
 */
interface FirmwareUpdatePort {
    /**
     * Executes a firmware update on lock.
     * @param publicKeyBytes Public key of the lock that is to be updated.
     * @param macAddress Mac address of the lock that is to be updated.
     */
    fun update(publicKeyBytes: ByteArray, macAddress: String): String

    data class ProgressData(
        val fileType: FileType,
        val percentage: Double,
        val currentBytes: Int,
        val totalBytes: Int
    )
}

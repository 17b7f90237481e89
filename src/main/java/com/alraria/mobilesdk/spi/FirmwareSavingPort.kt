/*
 * Declares inserting a firmware image and key table, with their versions, for a lock.
 */
package com.alraria.mobilesdk.spi

import java.util.UUID

interface FirmwareSavingPort {
    fun insert(lockId: UUID, firmwareVersion: String, hardwareVersion: String, keyTable: ByteArray, firmwareImage: ByteArray)
}

package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The firmware downloaded for a lock, one row a lock: its key table and image as raw bytes.
 */
@Entity(tableName = "Firmware")
data class FirmwareEntity(
    @PrimaryKey val lockId: UUID,
    val firmwareVersion: String,
    val hardwareVersion: String,
    val keyTable: ByteArray,
    val firmwareImage: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirmwareEntity) return false
        return lockId == other.lockId && firmwareVersion == other.firmwareVersion &&
            hardwareVersion == other.hardwareVersion && keyTable.contentEquals(other.keyTable) &&
            firmwareImage.contentEquals(other.firmwareImage)
    }

    override fun hashCode(): Int {
        var result = lockId.hashCode()
        result = 31 * result + firmwareVersion.hashCode()
        result = 31 * result + hardwareVersion.hashCode()
        result = 31 * result + keyTable.contentHashCode()
        result = 31 * result + firmwareImage.contentHashCode()
        return result
    }
}

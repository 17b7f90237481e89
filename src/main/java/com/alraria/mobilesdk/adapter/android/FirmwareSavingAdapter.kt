/*
 * Stores firmware for a lock by wrapping the arguments in one FirmwareEntity and passing it to the
 * DAO's insert, whose return value insert passes back unchanged.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.FirmwareDao
import com.alraria.mobilesdk.adapter.android.room.FirmwareEntity
import com.alraria.mobilesdk.spi.FirmwareSavingPort
import java.util.UUID

class FirmwareSavingAdapter(private val firmwareDao: FirmwareDao) : FirmwareSavingPort {

    override fun insert(lockId: UUID, firmwareVersion: String, hardwareVersion: String, keyTable: ByteArray, firmwareImage: ByteArray) =
        firmwareDao.insert(FirmwareEntity(lockId, firmwareVersion, hardwareVersion, keyTable, firmwareImage))
}

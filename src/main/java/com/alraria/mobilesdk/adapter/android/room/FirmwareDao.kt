/*
 * Room access to the Firmware table: an insert that replaces a conflicting row, and a fetch of one
 * lock's row that returns null when none is stored.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.UUID

@Dao
interface FirmwareDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(firmwareEntity: FirmwareEntity)

    @Query("SELECT * FROM Firmware WHERE lockId = :lockId")
    fun fetch(lockId: UUID): FirmwareEntity?
}

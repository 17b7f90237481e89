/*
 * Room access to the Csr table: an insert that replaces any row with the same certificateId, a
 * lookup by that id that returns null when absent, and a delete by primary key.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.annotation.Nullable
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.UUID

@Dao
interface CsrDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(csr: CsrEntity)

    @Nullable
    @Query("SELECT * FROM Csr WHERE certificateId = :certificateId")
    fun load(certificateId: UUID): CsrEntity?

    @Delete
    fun delete(csr: CsrEntity)
}

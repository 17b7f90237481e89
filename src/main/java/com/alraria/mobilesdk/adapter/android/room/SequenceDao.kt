package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SequenceDao {
    @Insert
    fun insert(sequence: List<SequenceEntity>)

    @Query("DELETE FROM Sequence")
    fun deleteAll()

    @Query("SELECT * FROM Sequence WHERE lockId = :lockId")
    fun loadByLockId(lockId: String): SequenceEntity?
}

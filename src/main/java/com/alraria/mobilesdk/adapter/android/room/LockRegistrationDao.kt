package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LockRegistrationDao {
    @Insert
    fun insert(lockRegistrationEntity: LockRegistrationEntity)

    @Query("DELETE FROM LockRegistration WHERE lockId = :lockId")
    fun deleteByLockId(lockId: String)

    @Query("SELECT * FROM LockRegistration")
    fun loadAll(): List<LockRegistrationEntity>
}

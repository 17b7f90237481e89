package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.UUID

@Dao
interface LockCertificateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(lockCertificateEntities: List<LockCertificateEntity>)

    @Delete
    fun delete(lockCertificateEntity: LockCertificateEntity)

    @Query("DELETE FROM LockCertificate")
    fun deleteAll()

    @Query("SELECT * FROM LockCertificate WHERE lockId = :lockId LIMIT 1")
    fun load(lockId: UUID): LockCertificateEntity?
}

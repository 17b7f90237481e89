/*
 * Room access to AuditLogEntry: a bulk insert that replaces rows on conflict, loads of all entries
 * or one lock's entries, and deletes by lock or by entry id.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AuditLogEntryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: List<AuditLogEntryEntity>)

    @Query("SELECT * FROM AuditLogEntry")
    fun loadAll(): List<AuditLogEntryEntity>

    @Query("SELECT * FROM AuditLogEntry WHERE lockId = :lockId")
    fun loadByLockId(lockId: String): List<AuditLogEntryEntity>

    @Query("DELETE FROM AuditLogEntry WHERE lockId = :lockId")
    fun deleteByLockId(lockId: String)

    /**
     * This matches entryId alone, so an id is removed for every lock that holds it.
     */
    @Query("DELETE FROM AuditLogEntry WHERE entryId IN (:entryIds)")
    fun deleteByIds(entryIds: List<String>)
}

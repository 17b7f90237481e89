/*
 * Room access to the Access table: a bulk insert that replaces rows on conflict, a full load,
 * lookups by a public-key prefix, and a full wipe.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AccessDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(accessEntities: List<AccessEntity>)

    @Query("SELECT * FROM Access")
    fun loadAll(): List<AccessEntity>

    /**
     * SQLite substr starting at 0 with length 9 returns the first eight characters of publicKey,
     * so the argument must be exactly those eight characters.
     */
    @Query("SELECT DISTINCT lockId FROM Access WHERE substr(publicKey, 0, 9) = :firstFourBytes")
    fun getLockIdByPublicKeyBytes(firstFourBytes: String): String?

    @Query("SELECT * FROM Access WHERE substr(publicKey, 0, 9) = :firstFourBytes")
    fun loadByPublicKeyBytes(firstFourBytes: String): List<AccessEntity>

    @Query("DELETE FROM Access")
    fun deleteAll()

}

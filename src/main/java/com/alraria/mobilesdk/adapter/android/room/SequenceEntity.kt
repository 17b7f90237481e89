package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The backend's signed audit-log sequence number of a lock; the signature is hex.
 */
@Entity(tableName = "Sequence")
data class SequenceEntity(
    @PrimaryKey val lockId: String,
    val number: Int,
    val signature: String
)

/*
 * Audit log row keyed by entryId and lockId together, so one entryId may repeat across locks.
 */
package com.alraria.mobilesdk.adapter.android.room

import androidx.room.Entity

@Entity(
    tableName = "AuditLogEntry",
    primaryKeys = ["entryId", "lockId"]
)
data class AuditLogEntryEntity(
    val entryId: String,
    val lockId: String,
    val data: String,
    val signature: String,
    val version: Int
)

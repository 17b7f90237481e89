package com.alraria.mobilesdk.adapter.android.room

import com.alraria.mobilesdk.model.Delegation
import com.alraria.mobilesdk.model.PermissionId

/**
 * A certificate delegation as TypeConverter stores it with Gson, its times as ISO-8601 text.
 */
data class LockCertificateDelegationDatabaseModel(
    val basePermissionId: PermissionId,
    val start: String,
    val end: String,
    val delegation: Delegation
)

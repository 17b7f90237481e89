/*
 * Expands a platform permission type into the names of the permissions it grants; every type
 * includes UPDATE_TIME, and UPDATE_FIRMWARE also grants OPEN.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.platform.client.model.PermissionType

fun PermissionType.mapToPermissionList(): List<String> {
    return when (this) {
        PermissionType.oPEN -> listOf(
            "OPEN", "UPDATE_TIME"
        )
        PermissionType.uPDATEFIRMWARE -> listOf(
            "OPEN", "UPDATE_FIRMWARE", "UPDATE_TIME"
        )
        PermissionType.uPDATETIME -> listOf(
            "UPDATE_TIME"
        )
    }
}

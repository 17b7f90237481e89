/*
 * Describes one permission granted to a key: its type, a delegation string and the list of time
 * windows in which it applies.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.util.UUID

data class LockAccessResponseItemsInnerAccessesInnerPermissionsInner (
    @Json(name = "permissionId")
    val permissionId: UUID,
    @Json(name = "type")
    val type: PermissionType,
    @Json(name = "delegation")
    val delegation: String,
    @Json(name = "validities")
    val validities: List<LockAccessResponseItemsInnerAccessesInnerPermissionsInnerValiditiesInner>,
)

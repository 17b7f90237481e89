/*
 * JSON model of one access permission: the lock and system it applies to, its validity window from
 * start to end, its permission type, public key, title and delegation text, with every field
 * required and non-null.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

import java.time.OffsetDateTime
import java.util.UUID

data class AccessResponse(
    @Json(name = "permissionId")
    val permissionId: UUID,

    @Json(name = "systemId")
    val systemId: UUID,

    @Json(name = "lockId")
    val lockId: UUID,

    @Json(name = "publicKey")
    val publicKey: String,

    @Json(name = "title")
    val title: String,

    @Json(name = "start")
    val start: OffsetDateTime,

    @Json(name = "end")
    val end: OffsetDateTime,

    @Json(name = "type")
    val type: PermissionType,

    @Json(name = "delegation")
    val delegation: String
)

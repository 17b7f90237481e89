/*
 * Ties a delegation string to an existing permission, named by basePermissionId, and to a
 * start-to-end window, for Moshi JSON mapping.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.time.OffsetDateTime
import java.util.UUID

data class LockCertificateDelegation (
    @Json(name = "basePermissionId")
    val basePermissionId: UUID,
    @Json(name = "start")
    val start: OffsetDateTime,
    @Json(name = "end")
    val end: OffsetDateTime,
    @Json(name = "delegation")
    val delegation: String,
)

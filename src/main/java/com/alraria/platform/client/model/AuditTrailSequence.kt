/*
 * JSON model pairing a lock with a signed sequence number for its audit trail.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

import java.util.UUID

data class AuditTrailSequence(
    @Json(name = "lockId")
    val lockId: UUID,
    @Json(name = "number")
    val number: Int,
    @Json(name = "signature")
    val signature: String
)

/*
 * JSON model of one audit record: encoded payload, its signature and version.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

data class AuditTrailEntry(
    @Json(name = "encoded")
    val encoded: String,

    @Json(name = "signature")
    val signature: String,

    @Json(name = "version")
    val version: Int
)

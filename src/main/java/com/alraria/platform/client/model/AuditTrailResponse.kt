/*
 * Response to an audit trail upload that reports only whether it succeeded.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

data class AuditTrailResponse(
    @Json(name = "success")
    val success: Boolean
)

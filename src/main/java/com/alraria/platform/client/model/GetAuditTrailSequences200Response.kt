package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * @param content List of audit trail sequences
 */
data class GetAuditTrailSequences200Response (

    @Json(name = "content")
    val content: List<AuditTrailSequence>? = null

)

package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * @param content List of accesses
 */
data class GetAccesses200Response (

    @Json(name = "content")
    val content: List<AccessResponse>? = null

)

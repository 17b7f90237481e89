package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * @param content Sequence of system entities
 */
data class GetSystems200Response (

    @Json(name = "content")
    val content: List<System>? = null

)

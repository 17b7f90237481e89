package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * @param rel The relation type
 * @param href The URL of the linked resource
 */
data class Link (

    @Json(name = "rel")
    val rel: kotlin.String,

    @Json(name = "href")
    val href: kotlin.String

)

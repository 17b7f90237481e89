package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Pagination data.
 */
data class Page(

    @Json(name = "size")
    val propertySize: kotlin.Int,

    @Json(name = "totalElements")
    val totalElements: kotlin.Int,

    @Json(name = "totalPages")
    val totalPages: kotlin.Int,

    @Json(name = "number")
    val number: kotlin.Int

) {

}

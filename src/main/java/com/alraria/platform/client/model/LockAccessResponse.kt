package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * A page of lock access items.
 * @param items The lock access items
 * @param nextPageToken Token for retrieving the next page, if any
 */
data class LockAccessResponse (

    @Json(name = "items")
    val items: List<LockAccessResponseItemsInner>,

    @Json(name = "nextPageToken")
    val nextPageToken: kotlin.String? = null

)

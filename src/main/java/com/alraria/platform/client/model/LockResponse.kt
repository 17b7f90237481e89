package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Information about a lock.
 */
data class LockResponse(

    @Json(name = "id")
    val id: java.util.UUID,

    @Json(name = "name")
    val name: kotlin.String,

    @Json(name = "links")
    val links: kotlin.collections.List<Link>

) {

}

/*
 * Holds the paging counters of a lock collection; the JSON key "size" binds to propertySize, and
 * the other keys keep their names.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

data class LockCollectionPage (
        @Json(name = "size")
        val propertySize: Int,

        @Json(name = "totalElements")
        val totalElements: Int,

        @Json(name = "totalPages")
        val totalPages: Int,

        @Json(name = "number")
        val number: Int
) {

}

/*
 * Represents one page of lock results, holding the locks on that page, its paging counters and the
 * accompanying Link entries.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

data class LockCollection (
        @Json(name = "content")
        val content: List<LockResponse>,

        @Json(name = "page")
        val page: LockCollectionPage,

        @Json(name = "links")
        val links: List<Link>
) {

}

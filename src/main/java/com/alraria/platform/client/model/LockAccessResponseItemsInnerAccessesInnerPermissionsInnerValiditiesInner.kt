/*
 * Gives one start-to-end time window for a permission, with each timestamp keeping its UTC offset.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.time.OffsetDateTime

data class LockAccessResponseItemsInnerAccessesInnerPermissionsInnerValiditiesInner (
    @Json(name = "start")
    val start: OffsetDateTime,
    @Json(name = "end")
    val end: OffsetDateTime,
)

/*
 * Holds one lock's entry in a lock-access response, nesting each key's accesses beneath the lock,
 * for Moshi JSON mapping.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.util.UUID

data class LockAccessResponseItemsInner (
    @Json(name = "systemId")
    val systemId: UUID,
    @Json(name = "lockId")
    val lockId: UUID,
    @Json(name = "title")
    val title: String,
    @Json(name = "accesses")
    val accesses: List<LockAccessResponseItemsInnerAccessesInner>,
)

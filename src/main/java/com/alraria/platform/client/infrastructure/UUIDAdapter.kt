/*
 * Moshi adapter that maps a UUID to and from its JSON string form.
 */
package com.alraria.platform.client.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.util.UUID

class UUIDAdapter {
    @ToJson
    fun toJson(uuid: UUID): String {
        return uuid.toString()
    }

    @FromJson
    fun fromJson(s: String): UUID {
        // UUID.fromString throws IllegalArgumentException on a malformed value.
        return UUID.fromString(s)
    }
}

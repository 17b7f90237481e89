/*
 * Moshi adapter that maps a URI to and from its JSON string form.
 */
package com.alraria.platform.client.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.net.URI

class URIAdapter {
    @ToJson
    fun toJson(uri: URI): String {
        return uri.toString()
    }

    @FromJson
    fun fromJson(s: String): URI {
        // URI.create throws IllegalArgumentException on malformed text.
        return URI.create(s)
    }
}

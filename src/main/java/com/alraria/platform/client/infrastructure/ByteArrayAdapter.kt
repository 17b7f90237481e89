package com.alraria.platform.client.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * A ByteArray field travels as the text its bytes spell: the SDK puts Base64 text bytes in it
 * and decodes them itself after reading.
 */
class ByteArrayAdapter {
    @ToJson
    fun toJson(data: ByteArray): String {
        return String(data)
    }

    @FromJson
    fun fromJson(data: String): ByteArray {
        return data.toByteArray()
    }
}

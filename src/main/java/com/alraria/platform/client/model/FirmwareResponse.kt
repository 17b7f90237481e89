package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Firmware binary payload.
 * @param encoded Encoded firmware binary
 * @param key Firmware key
 * @param firmwareVersion Firmware version
 */
data class FirmwareResponse (

    @Json(name = "encoded")
    val encoded: kotlin.ByteArray,

    @Json(name = "key")
    val key: kotlin.String,

    @Json(name = "firmwareVersion")
    val firmwareVersion: kotlin.String

)

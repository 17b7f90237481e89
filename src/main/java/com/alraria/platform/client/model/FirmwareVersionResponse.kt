package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * New firmware version
 * @param firmwareVersion Firmware version
 */
data class FirmwareVersionResponse (

    @Json(name = "firmwareVersion")
    val firmwareVersion: kotlin.String

)

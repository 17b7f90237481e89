package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Request to update a client push token
 * @param pushToken The new push token
 */
data class ClientPushTokenRequest (

    @Json(name = "pushToken")
    val pushToken: kotlin.String

)

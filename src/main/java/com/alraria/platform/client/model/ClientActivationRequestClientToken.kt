package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * @param applicationId The application Id of the client
 * @param pushToken The push token of the client
 */
data class ClientActivationRequestClientToken (

    @Json(name = "applicationId")
    val applicationId: kotlin.String,

    @Json(name = "pushToken")
    val pushToken: kotlin.String

)

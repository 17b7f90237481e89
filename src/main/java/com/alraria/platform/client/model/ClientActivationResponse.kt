package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Response from client activation
 * @param clientId The client identifier
 * @param clientAccessKey The client access key
 */
data class ClientActivationResponse (

    @Json(name = "clientId")
    val clientId: java.util.UUID,

    @Json(name = "clientAccessKey")
    val clientAccessKey: kotlin.String

)

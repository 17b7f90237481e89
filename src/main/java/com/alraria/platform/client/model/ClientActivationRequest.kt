package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Request to activate a client
 * @param invitationCode The invitation code for the client
 * @param endpointId The endpoint identifier
 */
data class ClientActivationRequest (

    @Json(name = "invitationCode")
    val invitationCode: kotlin.String,

    @Json(name = "endpointId")
    val endpointId: kotlin.Int,

    @Json(name = "clientToken")
    val clientToken: ClientActivationRequestClientToken? = null

)

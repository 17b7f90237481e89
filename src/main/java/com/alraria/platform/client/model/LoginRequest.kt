package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Request to login with user ID and Access Key.
 * @param accessKey Access Key for logging in.
 * @param userId User ID for logging in.
 */
data class LoginRequest(

    @Json(name = "accessKey")
    val accessKey: kotlin.String,

    @Json(name = "userId")
    val userId: java.util.UUID

) {

}

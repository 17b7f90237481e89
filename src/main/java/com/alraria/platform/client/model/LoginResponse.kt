package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Answer to a login with user ID and Access Key.
 * @param token Bearer token for the calls that require authentication.
 */
data class LoginResponse(

    @Json(name = "token")
    val token: kotlin.String

) {

}

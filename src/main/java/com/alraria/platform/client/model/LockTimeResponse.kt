package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Response when setting the lock time request.
 * @param signature Signature of the lock time.
 */
data class LockTimeResponse(

    @Json(name = "time")
    val time: kotlin.Long? = null,

    @Json(name = "signature")
    val signature: kotlin.ByteArray? = null,

    @Json(name = "delegation")
    val delegation: kotlin.String? = null

) {

}

/*
 * Forms the body for registering a lock, pairing manufacturing and operational certificate strings
 * with a user's UUID.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.util.UUID

data class LockRegistrationRequest (
        @Json(name = "manufacturingCertificate")
        val manufacturingCertificate: String,

        @Json(name = "operationalCertificate")
        val operationalCertificate: String,

        @Json(name = "userId")
        val userId: UUID
) {

}

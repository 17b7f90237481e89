/*
 * Carries a certificate signing request string and its signature, which Moshi serializes under
 * matching JSON keys.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

data class LockCertificateSigningRequestBody (
        @Json(name = "certificateSigningRequest")
        val certificateSigningRequest: String,

        @Json(name = "signature")
        val signature: String
){

}

/*
 * Response that reports the status of a certificate signing request.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

data class CertificateSigningRequestResponse(
    @Json(name = "status")
    val status: Status
) {
    /**
     * Values: iSSUING,iSSUED
     */
    enum class Status(val value: String) {
        /**
         * Each constant maps to its upper-case JSON name, and value holds the same text.
         */
        @Json(name = "ISSUING")
        iSSUING("ISSUING"),

        @Json(name = "ISSUED")
        iSSUED("ISSUED")
    }
}

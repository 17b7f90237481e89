/*
 * Enumerates the status strings a lock certificate can carry, and Moshi binds each constant to its
 * upper-case JSON name.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Values: aWAITINGCSR,iSSUING,iSSUED,cURRENT,pREVIOUS,rEVOKED
 */
enum class LockCertificateStatus(val value: kotlin.String){
    @Json(name = "AWAITING_CSR")
    aWAITINGCSR("AWAITING_CSR"),
    @Json(name = "ISSUING")
    iSSUING("ISSUING"),
    @Json(name = "ISSUED")
    iSSUED("ISSUED"),
    @Json(name = "CURRENT")
    cURRENT("CURRENT"),
    @Json(name = "PREVIOUS")
    pREVIOUS("PREVIOUS"),
    @Json(name = "REVOKED")
    rEVOKED("REVOKED");

    override fun toString(): String = value

    companion object {
        /**
         * Returns the JSON string of a LockCertificateStatus through toString, and null for any
         * other input, null included.
         */
        fun encode(data: Any?): kotlin.String? = if (data is LockCertificateStatus) "$data" else null

        fun decode(data: Any?): LockCertificateStatus? = data?.let {
            // Matching ignores case, so both "issued" and "Issued" decode to iSSUED; a constant
            // passed in matches by equality, and unmatched or null input yields null.
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}

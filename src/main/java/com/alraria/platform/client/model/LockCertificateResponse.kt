/*
 * Models the JSON body describing one lock certificate, which Moshi reads by binding each property
 * to the key in its @Json annotation. The id, systemId, lockId, profile and status properties are
 * non-nullable. The other six properties are nullable and default to null in the constructor.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.util.UUID

data class LockCertificateResponse (
        @Json(name = "id")
        val id: UUID,

        @Json(name = "systemId")
        val systemId: UUID,

        @Json(name = "lockId")
        val lockId: UUID,

        @Json(name = "profile")
        val profile: Profile,

        @Json(name = "status")
        val status: LockCertificateStatus,

        @Json(name = "certificateRequestDetails")
        val certificateRequestDetails: String? = null,

        @Json(name = "certificate")
        val certificate: String? = null,

        @Json(name = "serialNumber")
        val serialNumber: String? = null,

        @Json(name = "signature")
        val signature: String? = null,

        @Json(name = "matchingCurrentCertificateSerialNumber")
        val matchingCurrentCertificateSerialNumber: String? = null,

        @Json(name = "delegations")
        val delegations: List<LockCertificateDelegation>? = null
) {

    /**
     * Values: mANUFACTURING,oPERATIONAL
     */

    enum class Profile(val value: kotlin.String){

        @Json(name = "MANUFACTURING")
        mANUFACTURING("MANUFACTURING"),

        @Json(name = "OPERATIONAL")
        oPERATIONAL("OPERATIONAL");
    }

}

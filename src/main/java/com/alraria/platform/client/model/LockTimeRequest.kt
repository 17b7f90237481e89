package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Request to set time to a lock.
 * @param deviceId Lock id to which the time should be set.
 * @param lockTime EPOCH time in UTC which is sent to the lock as the current time of the system.
 * @param lockTimeSignature Signature of the lock time.
 * @param certificateSerialNumber Serial number of the certificate used for this request.
 */
data class LockTimeRequest(

    @Json(name = "deviceId")
    val deviceId: java.util.UUID,

    @Json(name = "lockTime")
    val lockTime: kotlin.Long,

    @Json(name = "lockTimeSignature")
    val lockTimeSignature: kotlin.ByteArray,

    @Json(name = "certificateSerialNumber")
    val certificateSerialNumber: kotlin.String? = null

) {

}

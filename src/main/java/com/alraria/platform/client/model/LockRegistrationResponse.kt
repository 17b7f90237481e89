/*
 * Holds one lock registration as mapped from JSON by Moshi: lock and permission IDs, a start–end
 * window, key and delegation strings, permission type and title.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * No property is nullable or defaulted, so callers must supply every field.
 */
data class LockRegistrationResponse(

    @Json(name = "lockId")
    val lockId: java.util.UUID,

    @Json(name = "permissionId")
    val permissionId: java.util.UUID,

    @Json(name = "start")
    val start: java.time.OffsetDateTime,

    @Json(name = "end")
    val end: java.time.OffsetDateTime,

    @Json(name = "publicKey")
    val publicKey: kotlin.String,

    @Json(name = "delegation")
    val delegation: kotlin.String,

    //of this lock's permission
    @Json(name = "type")
    val type: PermissionType,

    @Json(name = "title")
    val title: kotlin.String

) {

}

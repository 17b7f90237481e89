package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * @param content List of lock certificates
 */
data class GetLockCertificates200Response (

    @Json(name = "content")
    val content: List<LockCertificateResponse>

)

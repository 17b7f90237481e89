/*
 * Data class holding a private serial number string, compared by value.
 */
package com.alraria.mobilesdk.model

public data class CertificateInfoModel(
    private val serialNumber: String,
)

package com.alraria.mobilesdk.model

/**
 * Reflects the profile information.
 */
public enum class CertificateProfile {
    OPERATIONAL,
    MANUFACTURING,
}

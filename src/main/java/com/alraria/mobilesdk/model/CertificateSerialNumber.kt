/*
 * Wraps the bytes of a certificate serial number so that equality, hashing and printing follow the
 * array's contents rather than its identity.
 */
package com.alraria.mobilesdk.model

/**
 * CertificateSerialNumber holds the encoded serial number of a certificate.
 */
class CertificateSerialNumber(val encoded: ByteArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertificateSerialNumber

        // Two instances holding separate arrays with the same bytes are equal.
        if (!encoded.contentEquals(other.encoded)) return false

        return true
    }

    override fun hashCode(): Int {
        return encoded.contentHashCode()
    }

    override fun toString(): String {
        return "CertificateSerialNumber(encoded=${encoded.contentToString()})"
    }
}

package com.alraria.mobilesdk.model

/**
 * CertificateRequestDetails holds the encoded details of a certificate request.
 *
 * @property encoded The encoded certificate request details.
 */
class CertificateRequestDetails(val encoded: ByteArray) {
    /**
     * Arrays compare by identity, so equality checks byte content instead; hashCode below uses
     * contentHashCode to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertificateRequestDetails

        if (!encoded.contentEquals(other.encoded)) return false

        return true
    }

    override fun hashCode(): Int {
        return encoded.contentHashCode()
    }

    override fun toString(): String {
        return "CertificateRequestDetails(encoded=${encoded.contentToString()})"
    }
}

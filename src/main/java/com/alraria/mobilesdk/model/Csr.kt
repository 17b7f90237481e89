/*
 * Wraps the bytes of a certificate signing request, and compares, hashes and prints them by
 * content.
 */
package com.alraria.mobilesdk.model

/**
 * Contains bytes representing an X.509 Certificate Signing Request.
 */
class Csr(val encoded: ByteArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Csr

        if (!encoded.contentEquals(other.encoded)) return false

        return true
    }

    override fun hashCode(): Int {
        return encoded.contentHashCode()
    }

    override fun toString(): String {
        // Bytes print as signed decimals, for example [48, -126], one entry per byte.
        return "Csr(encoded=${encoded.contentToString()})"
    }
}

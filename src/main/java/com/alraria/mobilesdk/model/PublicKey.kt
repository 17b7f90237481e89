/*
 * Wraps encoded key bytes so that two keys are equal, and hash alike, whenever their byte contents
 * match rather than their array references.
 */
package com.alraria.mobilesdk.model

data class PublicKey(
    val encoded: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PublicKey

        if (!encoded.contentEquals(other.encoded)) return false

        return true
    }

    override fun hashCode(): Int {
        return encoded.contentHashCode()
    }
}

/*
 * Wraps encoded signature bytes so that equality, hashing and printing all go by the array's
 * contents rather than by its reference.
 */
package com.alraria.mobilesdk.model

class Signature(
    val encoded: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (Signature::class.java != other?.javaClass) return false
        other as Signature
        return encoded.contentEquals(other.encoded)
    }

    override fun hashCode(): Int = encoded.contentHashCode()

    override fun toString(): String = "Signature(encoded=${encoded.contentToString()})"
}

/*
 * Wraps encoded certificate bytes so equality, hashing and printing go by array contents rather
 * than reference.
 */
package com.alraria.mobilesdk.model

import java.util.Arrays

public class Certificate(
    public val encoded: ByteArray,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Certificate

        if (!Arrays.equals(encoded, other.encoded)) return false

        return true
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(encoded)
    }

    override fun toString(): String {
        // Prints every byte, so output grows with certificate size.
        return "Certificate(encoded=${Arrays.toString(encoded)})"
    }
}

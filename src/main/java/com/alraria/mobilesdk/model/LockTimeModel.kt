/*
 * Pairs a lock time value with its signature, and compares and hashes on both.
 */
package com.alraria.mobilesdk.model

data class LockTimeModel(
    val time: Long,
    val signature: Signature,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LockTimeModel) return false
        if (time != other.time) return false
        if (signature != other.signature) return false
        return true
    }

    /**
     * Hashes time and then signature, the two fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }
}

package com.alraria.mobilesdk.api.model

import java.time.OffsetDateTime
import java.util.UUID

/**
 * Information on an access
 * - The ID of the lock this access is from
 * - The lock's name
 * - The lock's public key bytes
 * - The time at which the access starts
 * - The time at which the access ends
 * - The permissions on this access
 */
data class Access internal constructor(
    val lockId: UUID,
    val lockName: String,
    val publicKeyBytes: ByteArray,
    val start: OffsetDateTime,
    val end: OffsetDateTime,
    val permissions: List<Permission>
) {

    /**
     * Permissions that can be associated with an [Access].
     */
    enum class Permission {
        /**
         * Any permission string that createWithPermissionStrings does not recognise maps here
         * instead of failing. One entry is kept per input string.
         */
        UNKNOWN,

        /**
         * This access permits the holder to open the lock.
         */
        OPEN,

        /**
         * This access permits the holder to update the lock's firmware.
         */
        UPDATE_FIRMWARE,

        /**
         * This access permits the holder to update the lock's time.
         */
        UPDATE_TIME
    }

    // Compares the key bytes by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Access

        if (lockId != other.lockId) return false
        if (lockName != other.lockName) return false
        if (!publicKeyBytes.contentEquals(other.publicKeyBytes)) return false
        if (start != other.start) return false
        if (end != other.end) return false
        // List equality, so the same permissions in a different order, or with a duplicate, make
        // the accesses unequal.
        if (permissions != other.permissions) return false

        return true
    }

    /**
     * Uses contentHashCode for the key bytes so that accesses equal by content also hash equally,
     * as hash-based collections require.
     */
    override fun hashCode(): Int {
        var result = lockId.hashCode()
        result = 31 * result + lockName.hashCode()
        result = 31 * result + publicKeyBytes.contentHashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + permissions.hashCode()
        return result
    }

    internal companion object {
        /**
         * Matching is exact and case-sensitive, so "open" becomes UNKNOWN. The result has as many
         * permissions as input strings, in the same order. An empty list gives no permissions.
         */
        internal fun createWithPermissionStrings(
            lockId: UUID,
            lockName: String,
            publicKeyBytes: ByteArray,
            start: OffsetDateTime,
            end: OffsetDateTime,
            permissionStrings: List<String>
        ) = Access(
            lockId = lockId,
            lockName = lockName,
            publicKeyBytes = publicKeyBytes,
            start = start,
            end = end,
            permissions = permissionStrings.map { permissionString ->
                when (permissionString) {
                    "OPEN" -> Permission.OPEN
                    "UPDATE_TIME" -> Permission.UPDATE_TIME
                    "UPDATE_FIRMWARE" -> Permission.UPDATE_FIRMWARE
                    else -> Permission.UNKNOWN
                }
            }
        )
    }
}

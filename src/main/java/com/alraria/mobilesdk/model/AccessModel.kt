/*
 * Holds one lock access grant: its lock, validity window, keys and permission strings, with a time
 * check and a conversion to the API-level Access. Equality and hashing compare the delegation and
 * public key by their encoded bytes, not by object reference, so two models built from equal byte
 * arrays match and hash alike.
 */
package com.alraria.mobilesdk.model

import com.alraria.mobilesdk.api.model.Access
import java.time.OffsetDateTime
import java.util.Arrays

/**
 * Reflects a lock access.
 */
public class AccessModel
constructor(
    public val lockId: LockId,
    public val systemId: SystemId,
    public val lockName: String,
    public val delegation: Delegation,
    public val publicKey: PublicKey,
    public val start: OffsetDateTime,
    public val end: OffsetDateTime,
    public val permissionId: PermissionId,
    public val permissions: List<String>,
) {

    // Both bounds are inclusive: with start 10:00 and end 12:00 on the same offset, exactly 12:00
    // is valid and 12:00:01 is not.
    public fun isValidAccessTime(date: OffsetDateTime): Boolean = date <= end && date >= start

    public fun toAccess(): Access {
        // systemId, delegation and permissionId are not passed on; only the public key's raw bytes
        // and the permission strings reach the Access.
        return Access.createWithPermissionStrings(
            lockId = lockId,
            lockName = lockName,
            publicKeyBytes = publicKey.encoded,
            start = start,
            end = end,
            permissionStrings = permissions,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AccessModel

        if (lockId != other.lockId) return false
        if (systemId != other.systemId) return false
        if (lockName != other.lockName) return false
        if (start != other.start) return false
        if (end != other.end) return false
        if (permissionId != other.permissionId) return false
        if (permissions != other.permissions) return false
        // Byte contents decide equality for these two fields, which keeps equals consistent with
        // hashCode below, where the same encoded arrays are hashed.
        if (!Arrays.equals(delegation.encoded, other.delegation.encoded)) return false
        if (!Arrays.equals(publicKey.encoded, other.publicKey.encoded)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = lockId.hashCode()
        result = 31 * result + systemId.hashCode()
        result = 31 * result + lockName.hashCode()
        result = 31 * result + Arrays.hashCode(delegation.encoded)
        result = 31 * result + Arrays.hashCode(publicKey.encoded)
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + permissionId.hashCode()
        result = 31 * result + permissions.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccessModel(lockId=$lockId, systemId=$systemId, lockName=$lockName, delegation=$delegation, " +
            "publicKey=$publicKey, start=$start, end=$end, permissionId=$permissionId, permissions=$permissions)"
    }
}

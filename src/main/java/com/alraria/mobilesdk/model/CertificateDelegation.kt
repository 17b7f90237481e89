/*
 * Holds one delegation of a lock certificate with its base permission and validity window;
 * equality and hashing compare the delegation by its encoded bytes.
 */
package com.alraria.mobilesdk.model

import java.time.OffsetDateTime
import java.util.Arrays

/**
 * Reflects a [LockCertificate] delegation.
 */
public class CertificateDelegation
constructor(
    public val basePermissionId: PermissionId,
    public val start: OffsetDateTime,
    public val end: OffsetDateTime,
    public val delegation: Delegation,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertificateDelegation

        if (basePermissionId != other.basePermissionId) return false
        if (start != other.start) return false
        if (end != other.end) return false
        // Content comparison keeps equals consistent with hashCode, which hashes the same encoded
        // array.
        if (!Arrays.equals(delegation.encoded, other.delegation.encoded)) return false

        return true
    }

    // Combines each field that equals compares with multiplier 31, so any two instances that
    // equals accepts get the same hash.
    override fun hashCode(): Int {
        var result = basePermissionId.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + Arrays.hashCode(delegation.encoded)
        return result
    }

    override fun toString(): String {
        return "CertificateDelegation(basePermissionId=$basePermissionId, start=$start, end=$end, " +
            "delegation=$delegation)"
    }
}

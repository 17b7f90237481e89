/*
 * Identifies a lock by lock id, system id and name, and converts it to the public ClaimableLock.
 */
package com.alraria.mobilesdk.model

import com.alraria.mobilesdk.api.model.ClaimableLock
import java.util.UUID

data class RegistrableLockModel(
    val lockId: UUID,
    val systemId: UUID,
    val name: String,
) {
    /**
     * Copies all three fields positionally: lock id, system id, then name.
     */
    fun toClaimableLock(): ClaimableLock =
        ClaimableLock(lockId, systemId, name)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistrableLockModel) return false
        if (lockId != other.lockId) return false
        if (systemId != other.systemId) return false
        if (name != other.name) return false
        return true
    }

    /**
     * The name counts too, so the same lock under a new name is unequal.
     */
    override fun hashCode(): Int {
        var result = lockId.hashCode()
        result = 31 * result + systemId.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}

/*
 * Binds a lock and its system to the lock's manufacturing and operational certificates.
 */
package com.alraria.mobilesdk.model

import java.util.UUID

data class LockRegistrationModel(
    var lockId: UUID,
    var systemId: UUID,
    var manufacturingCertificate: Certificate,
    var operationalCertificate: Certificate
) {
    /**
     * Compares all four properties, and leaves certificate equality to Certificate.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LockRegistrationModel) return false
        if (lockId != other.lockId) return false
        if (systemId != other.systemId) return false
        if (manufacturingCertificate != other.manufacturingCertificate) return false
        if (operationalCertificate != other.operationalCertificate) return false
        return true
    }

    /**
     * All four properties are var, so changing one after the object is inserted into a HashSet, or
     * used as a HashMap key, leaves the entry under a stale hash.
     */
    override fun hashCode(): Int {
        var result = lockId.hashCode()
        result = 31 * result + systemId.hashCode()
        result = 31 * result + manufacturingCertificate.hashCode()
        result = 31 * result + operationalCertificate.hashCode()
        return result
    }
}

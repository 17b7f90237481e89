/*
 * Declares deleting audit log data for a single lock identified by UUID.
 */
package com.alraria.mobilesdk.spi

import java.util.UUID

interface AuditLogLockIdDeletingPort {
    fun delete(lockId: UUID)
}

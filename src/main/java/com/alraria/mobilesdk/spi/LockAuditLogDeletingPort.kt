package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.SequenceModel

/**
 * Deletes audit logs from connected lock.
 */
interface LockAuditLogDeletingPort {
    /**
     * Needs a SequenceModel along with the address and returns nothing to confirm deletion.
     */
    fun delete(macAddress: String, sequence: SequenceModel)
}

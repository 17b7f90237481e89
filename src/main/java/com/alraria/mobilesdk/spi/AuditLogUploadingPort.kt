/*
 * Declares uploading audit logs for a lock named only by its UUID.
 */
package com.alraria.mobilesdk.spi

import java.util.UUID

interface AuditLogUploadingPort {
    fun upload(lockId: UUID)
}

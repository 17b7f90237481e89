/*
 * Defaults to "Deleting audit logs from lock failed"; both arguments go unchanged to
 * InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class LockAuditLogDeletingException(
    message: String = "Deleting audit logs from lock failed",
    cause: Throwable? = null
) : InternalException(message, cause)

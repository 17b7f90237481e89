/*
 * Failure type defaulting to "Sending audit logs failed"; both arguments forward unchanged to
 * InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class AuditLogSendingException(
    message: String = "Sending audit logs failed",
    cause: Throwable? = null
) : InternalException(message, cause)

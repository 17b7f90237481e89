/*
 * Failure type with default message "Access fetching failed"; the cause is optional and passed to
 * InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class AccessFetchingException(
    message: String = "Access fetching failed",
    cause: Throwable? = null
) : InternalException(message, cause)

/*
 * Message required, cause optional; inherits from Throwable through InternalException, not from
 * Exception.
 */
package com.alraria.mobilesdk.spi.exception

class LockConnectionException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

/*
 * Defaults to "Lock registration failed"; the cause is optional and forwarded unchanged.
 */
package com.alraria.mobilesdk.spi.exception

class LockRegistrationException(
    message: String = "Lock registration failed",
    cause: Throwable? = null
) : InternalException(message, cause)

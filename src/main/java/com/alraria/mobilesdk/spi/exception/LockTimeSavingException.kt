/*
 * Defaults to "Lock time saving failed"; the cause defaults to null.
 */
package com.alraria.mobilesdk.spi.exception

class LockTimeSavingException(
    message: String = "Lock time saving failed",
    cause: Throwable? = null
) : InternalException(message, cause)

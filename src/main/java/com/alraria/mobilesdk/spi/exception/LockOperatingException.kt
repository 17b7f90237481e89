/*
 * No default message; callers pass one, with an optional cause, to InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class LockOperatingException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

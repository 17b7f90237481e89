/*
 * Defaults to "Lock time fetching failed"; both arguments pass straight to InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class LockTimeFetchingException(
    message: String = "Lock time fetching failed",
    cause: Throwable? = null
) : InternalException(message, cause)

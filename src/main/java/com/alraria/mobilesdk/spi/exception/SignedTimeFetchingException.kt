/*
 * Defaults to "Fetching signed time failed"; the cause is optional and defaults to null.
 */
package com.alraria.mobilesdk.spi.exception

class SignedTimeFetchingException(
    message: String = "Fetching signed time failed",
    cause: Throwable? = null
) : InternalException(message, cause)

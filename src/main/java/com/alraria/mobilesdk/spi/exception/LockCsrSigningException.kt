/*
 * Explicit message needed; the optional cause is chained via InternalException into Throwable.
 */
package com.alraria.mobilesdk.spi.exception

class LockCsrSigningException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

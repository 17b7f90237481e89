/*
 * Caller must supply a message; extends InternalException, itself a direct Throwable subclass, so
 * catching Exception misses it.
 */
package com.alraria.mobilesdk.spi.exception

class ClientCertificateFetchingException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

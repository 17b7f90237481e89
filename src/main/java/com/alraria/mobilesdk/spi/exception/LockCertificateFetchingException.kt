/*
 * Requires a message, with an optional cause; a handler catching InternalException also catches
 * this type.
 */
package com.alraria.mobilesdk.spi.exception

class LockCertificateFetchingException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

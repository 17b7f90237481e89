/*
 * Caller supplies the message; the optional cause forwards to InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class UnknownLockEventException(
    message: String, cause: Throwable? = null
) : InternalException(message, cause)

/*
 * Message has no default; the nullable cause is passed on to InternalException unchanged.
 */
package com.alraria.mobilesdk.spi.exception

class InvalidRequestException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

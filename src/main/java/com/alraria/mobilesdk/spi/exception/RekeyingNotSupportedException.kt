/*
 * Requires a message; the optional cause chains through InternalException to Throwable.
 */
package com.alraria.mobilesdk.spi.exception

class RekeyingNotSupportedException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

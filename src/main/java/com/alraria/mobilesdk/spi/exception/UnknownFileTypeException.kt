/*
 * Message required, cause optional; extends InternalException rather than Exception, so catching
 * Exception misses it.
 */
package com.alraria.mobilesdk.spi.exception

class UnknownFileTypeException(
    message: String, cause: Throwable? = null
) : InternalException(message, cause)

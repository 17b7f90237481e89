/*
 * Message mandatory; distinct from RekeyingNotSupportedException, and both are direct
 * InternalException subclasses.
 */
package com.alraria.mobilesdk.spi.exception

class RekeyingCheckingException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

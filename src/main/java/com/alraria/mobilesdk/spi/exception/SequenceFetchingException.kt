/*
 * Defaults to "Sequence fetching failed"; both arguments are forwarded unchanged to
 * InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class SequenceFetchingException(
    message: String = "Sequence fetching failed",
    cause: Throwable? = null
) : InternalException(message, cause)

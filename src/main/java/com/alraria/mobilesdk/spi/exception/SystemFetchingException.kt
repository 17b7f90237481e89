/*
 * Defaults to "Could not fetch systems"; both arguments forward to InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class SystemFetchingException(
    message: String = "Could not fetch systems",
    cause: Throwable? = null
) : InternalException(message, cause)

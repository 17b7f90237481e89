/*
 * Default message "Registrable lock fetching failed"; a subtype of InternalException with an
 * optional cause.
 */
package com.alraria.mobilesdk.spi.exception

class RegistrableLockFetchException(
    message: String = "Registrable lock fetching failed",
    cause: Throwable? = null
) : InternalException(message, cause)

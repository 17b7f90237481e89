/*
 * Defaults to "Mobile registration failed" when no message is given; the cause defaults to null.
 */
package com.alraria.mobilesdk.spi.exception

class ClientRegistrationException(
    message: String = "Mobile registration failed",
    cause: Throwable? = null
) : InternalException(message, cause)

/*
 * Defaults to "Could not login to session"; both arguments forward to InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class LockLoginException(
    message: String = "Could not login to session",
    cause: Throwable? = null
) : InternalException(message, cause)

/*
 * Defaults to "Could not claim the device"; the cause defaults to null.
 */
package com.alraria.mobilesdk.spi.exception

class LockClaimingException(
    message: String = "Could not claim the device",
    cause: Throwable? = null
) : InternalException(message, cause)

/*
 * Though its name lacks an Exception suffix, it is a Throwable subclass via InternalException; a
 * message is required.
 */
package com.alraria.mobilesdk.spi.exception

class UnknownLockState(
    message: String, cause: Throwable? = null
) : InternalException(message, cause)

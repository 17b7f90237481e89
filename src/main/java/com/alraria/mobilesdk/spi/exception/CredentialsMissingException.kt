/*
 * Message is mandatory; the cause defaults to null and forwards to InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class CredentialsMissingException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

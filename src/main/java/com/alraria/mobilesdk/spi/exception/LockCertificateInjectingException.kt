/*
 * Message must be given; the cause defaults to null and is forwarded to InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class LockCertificateInjectingException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

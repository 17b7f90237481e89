/*
 * Separate type from LockCertificateFetchingException; neither extends the other, and both extend
 * InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class LockCertificatesFetchingException(
    message: String,
    cause: Throwable? = null
) : InternalException(message, cause)

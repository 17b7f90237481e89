/*
 * Default message "Certificate fetching failed"; as a subtype of InternalException, handlers for
 * that base catch it.
 */
package com.alraria.mobilesdk.spi.exception

class InstalledCertificateFetchingException(
    message: String = "Certificate fetching failed",
    cause: Throwable? = null
) : InternalException(message, cause)

/*
 * Needs an explicit message; the optional cause reaches the Throwable base through
 * InternalException.
 */
package com.alraria.mobilesdk.spi.exception

class CertificateIssuingException(message: String, cause: Throwable? = null) :
    InternalException(message, cause)

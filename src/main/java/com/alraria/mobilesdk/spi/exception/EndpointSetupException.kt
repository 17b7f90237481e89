/*
 * Explicit message required; it is a Throwable but not an Exception, so catch blocks for Exception
 * skip it.
 */
package com.alraria.mobilesdk.spi.exception

class EndpointSetupException(message: String, cause: Throwable? = null) :
    InternalException(message, cause)

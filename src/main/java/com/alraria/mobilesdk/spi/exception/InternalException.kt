package com.alraria.mobilesdk.spi.exception

/**
 * [Throwable] base class for the SDK's internal exceptions.
 */
open class InternalException(message: String, cause: Throwable? = null) :
    Throwable(message, cause)

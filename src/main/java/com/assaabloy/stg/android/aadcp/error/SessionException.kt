package com.assaabloy.stg.android.aadcp.error

/**
 * Exception carrying the [ErrorType] of a reported session error,
 * with an optional message describing it.
 */
class SessionException(
    val errorType: ErrorType,
    override val message: String? = null
) : Exception(message)

package com.assaabloy.stg.android.aadcp.error

/**
 * Error type for error codes that match none of the [SessionError] values.
 */
data class UnknownSessionError(override val raw: String) : ErrorType

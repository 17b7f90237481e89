/*
 * Turns a reported error string into an ErrorType, ignoring the object and conversation names.
 */
package com.assaabloy.stg.android.aadcp.error

object DefaultErrorTypeFactory : ErrorTypeFactory {
    override fun parseType(objectName: String, conversation: String, errorType: String?): ErrorType {
        return errorType.toErrorType()
    }
}

/**
 * Matching is exact and case-sensitive: "TimeOut" gives TIMEOUT but "timeout" gives
 * UnknownSessionError("timeout"). Null gives UnknownSessionError("Unknown").
 */
private fun String?.toErrorType(): ErrorType {
    if (this != null) {
        val errorType = SessionError.values().firstOrNull {
            it.raw == this
        } ?: UnknownSessionError(this)

        return errorType
    }

    return UnknownSessionError("Unknown")
}

package com.alraria.mobilesdk.logger

/**
 * Every level takes an optional throwable that defaults to null when the caller omits it.
 */
public interface IMobileSdkLogger {

    /**
     * Logs [message] with level debug.
     */
    public fun logDebug(message: String, throwable: Throwable? = null)

    /**
     * Logs [message] with level info.
     */
    public fun logInfo(message: String, throwable: Throwable? = null)

    /**
     * Logs [message] with level warning.
     */
    public fun logWarning(message: String, throwable: Throwable? = null)

    /**
     * Logs [message] with level error.
     */
    public fun logError(message: String, throwable: Throwable? = null)
}

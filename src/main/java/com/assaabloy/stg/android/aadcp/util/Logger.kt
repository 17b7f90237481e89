/*
 * Logging contract with one formatted message call and three error-logging overloads.
 */
package com.assaabloy.stg.android.aadcp.util

interface Logger {

    fun log(message: String, vararg args: Any)

    fun logError(error: Throwable)

    fun logError(error: Throwable, message: String)

    fun logError(message: String, vararg args: Any)
}

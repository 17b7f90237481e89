/*
 * Logger backed by Timber: plain messages go to the debug level and every error variant goes to
 * the error level, with format arguments passed through.
 */
package com.assaabloy.stg.android.aadcp.util

import timber.log.Timber

class TimberLogger : Logger {

    override fun log(message: String, vararg args: Any) = Timber.d(message, *args)

    override fun logError(error: Throwable) = Timber.e(error)

    override fun logError(error: Throwable, message: String) = Timber.e(error, message)

    override fun logError(message: String, vararg args: Any) = Timber.e(message, *args)
}

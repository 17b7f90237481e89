/*
 * Captures a throwable's full printed stack trace as a string.
 */
package app.keystore

import java.io.PrintWriter
import java.io.StringWriter

fun stackTraceToString(e: Throwable): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    e.printStackTrace(pw)
    return sw.toString()
}

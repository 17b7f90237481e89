package app.keystore

/** The text ApduFormatter puts in its log line for an exception that stopped a description. Written from its callers. */
object ExceptionDescriber {
    @JvmStatic
    fun exceptionText(e: Throwable): String = e.toString()
}

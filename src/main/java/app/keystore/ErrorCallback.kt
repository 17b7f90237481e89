package app.keystore

/** Where a card session reports the errors and warnings of the commands it processes. */
interface ErrorCallback {
    fun onKeyError(code: String, action: String, error: Exception?)

    fun onKeyWarning(code: String, action: String, error: Exception?)

    fun onKeyFailure(code: String, action: String, error: Exception?)
}

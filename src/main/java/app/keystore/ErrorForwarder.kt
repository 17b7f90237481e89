/*
 * Forwards every key error, warning and failure callback to the vault's handleKeyEvent, ignoring
 * the code, action and exception passed in.
 */
package app.keystore

class ErrorForwarder(@JvmField val vault: SeosSecureElement) : ErrorCallback {
    override fun onKeyError(code: String, action: String, error: Exception?) {
        vault.handleKeyEvent()
    }

    override fun onKeyWarning(code: String, action: String, error: Exception?) {
        vault.handleKeyEvent()
    }

    override fun onKeyFailure(code: String, action: String, error: Exception?) {
        vault.handleKeyEvent()
    }
}

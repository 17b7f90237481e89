package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysCallback

/**
 * The vault holds no readable endpoint: what it keeps is cleared, and the caller is told the call
 * completed (there is nothing to start or update).
 */
class NotSetupTask(
    private val callback: MobileKeysCallback,
    private val secureElement: SecureElementService
) : Job {
    override fun prepare(): CallResult {
        secureElement.reset()
        return ErrorCallResult(callback)
    }
}

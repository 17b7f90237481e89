package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * A job's end told to the caller's [MobileKeysCallback]: completed, or failed with the error.
 */
class ErrorCallResult @JvmOverloads constructor(
    private val callback: MobileKeysCallback,
    val error: ApiException? = null
) : CallResult {

    override val isSuccess: Boolean
        get() = error == null

    override fun deliver() {
        if (error == null) {
            callback.handleMobileKeysTransactionCompleted()
        } else {
            callback.handleMobileKeysTransactionFailed(error.toMobileKeysException())
        }
    }
}

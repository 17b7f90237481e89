/*
 * An exception that carries a Seos status word along with a MobileKeys error code. It passes the
 * word to the superclass and also keeps its own copy for getSeosStatusWord.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.apdu.StatusWord

class StorageStatusException : MobileKeysException {
    private val statusWord: StatusWord

    /**
     * Reuses the wrapped exception's error code instead of INTERNAL_ERROR.
     */
    constructor(message: String, e: MobileKeysException, sw: StatusWord)
            : super(
        message,
        e.errorCode,
        e,
        sw
    ) {
        statusWord = sw
    }

    /**
     * Delegates with a null cause, so the error code is INTERNAL_ERROR.
     */
    constructor(message: String, sw: StatusWord) : this(message, null, sw)

    constructor(message: String, e: Throwable?, sw: StatusWord) : super(
        message,
        MobileKeysApiErrorCode.INTERNAL_ERROR,
        e, sw
    ) {
        statusWord = sw
    }

    fun getSeosStatusWord(): StatusWord {
        return statusWord
    }
}

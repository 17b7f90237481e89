package app.keystore

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException
import com.assaabloy.seos.access.commands.CommandResult

/**
 * A vault command that did not succeed is an error of the secure element.
 */
object ResultChecker {
    @JvmStatic
    fun check(result: CommandResult<*>, message: String) {
        if (!result.isSuccess) {
            throw SecureElementException(message + result.status())
        }
    }

    @JvmStatic
    fun checkResult(result: CommandResult<*>, message: String) = check(result, message)
}

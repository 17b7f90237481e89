/*
 * Implements IntentLogging with callbacks whose bodies are empty. It also holds an SLF4J logger
 * for this class and a tag string that is built when an instance is created.
 */
package app.keystore

import android.content.Intent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class IntentLoggerImpl : IntentLogging {
    val log: Logger = LoggerFactory.getLogger(IntentLoggerImpl::class.java)
    /**
     * The tag comes from a helper called with an empty string and three characters, each formed by
     * XOR-ing a helper's int result with a constant.
     */
    val tag: String = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
        "",
        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c606e).toChar(),
        (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aff.toInt()).toChar(),
        (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aae.toInt()).toChar()
    )
    /**
     * Each override has an empty body, so calls through IntentLogging return without side effects.
     */
    override fun onIntent(name: String, intent: Intent?) {
    }

    override fun onIntentAlt(name: String, intent: Intent) {
    }

    override fun logMessage(message: String) {
    }
}

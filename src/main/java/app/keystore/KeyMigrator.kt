/*
 * Migrates a list of key records in order and reports the outcome through an optional listener and
 * callback. prepare calls migrate on each record: SKIPPED records only add text to a local
 * message, READY records are collected, and FAILED or an ApiException passes control to
 * reportCorrupted, which notifies the listener and throws. If the loop completes, the collected
 * records reach the listener as one report, and the return value depends on whether a callback was
 * supplied.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Both listener and callback may be null; each is checked before use, and a null callback turns
 * prepare into a success result.
 */
class KeyMigrator(private val keys: List<KeyRecord>,
                  private val listener: SessionListener? = null,
                  private val callback: MobileKeysCallback? = null) : Job {

    private val logger: Logger = LoggerFactory.getLogger(KeyMigrator::class.java)

    override fun prepare(): CallResult {
        var msg = StringBuilder().append(keys.size).append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6047).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05070).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05068).toChar()))
        // Holds formatted text for records whose migrate returned READY; it is also handed to
        // reportCorrupted, so a failure report carries the READY records seen before the failing
        // one.
        val badKeys = mutableListOf<String>()
        for (keyRecord in keys) {
            msg.append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed780.toInt()).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60be).toChar()))
                    .append(KeyInfoFormatter.format(keyRecord))
            try {
                // Because reportCorrupted returns Nothing, a FAILED record or an ApiException
                // caught below stops the loop, and later records are never migrated.
                when (keyRecord.migrate()) {
                    KeyRecord.State.SKIPPED -> msg.append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05089).toChar(),
                            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ac.toInt()).toChar()))
                            .append(KeyInfoFormatter.format(keyRecord))
                    KeyRecord.State.READY -> badKeys += KeyInfoFormatter.format(keyRecord)
                    KeyRecord.State.FAILED -> reportCorrupted(badKeys, KeyInfoFormatter.format(keyRecord), null)
                }
            } catch (e: ApiException) {
                reportCorrupted(badKeys, KeyInfoFormatter.format(keyRecord), e)
            }
        }
        // Reached only if no record failed; with records A returning READY and B returning
        // SKIPPED, the listener gets one report holding only A's formatted text.
        if (!badKeys.isEmpty() && listener != null) {
            val report = StringListReport(badKeys)
            listener.onResult(report)
        }
        // A supplied callback yields an ErrorCallResult wrapping it; otherwise the result is
        // SuccessCallResult(true).
        return callback?.let { ErrorCallResult(it) } ?: SuccessCallResult(true)
    }

    // Notifies the listener about the corrupted key and always ends in a MigrationException.
    private fun reportCorrupted(corruptedKeys: MutableList<String>, msg: String, e: ApiException?): Nothing {
        StringBuilder()
                .append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                        (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050c0).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7a4.toInt()).toChar()))
                .append(msg)
                .append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed792.toInt()).toChar(),
                        (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aab.toInt()).toChar()))
                .toString()
        if (listener != null) {
            val report = FieldErrorInfo(corruptedKeys, msg)
            listener.onResult(report)
        }
        // The MigrationException carries msg after a fixed prefix, and keeps e as its cause when
        // the failure came from an ApiException.
        throw if (e == null) {
            MigrationException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a3e.toInt()).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6031).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bf).toChar()) + msg)
        } else {
            MigrationException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05007).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506f).toChar()) + msg, e)
        }
    }
}

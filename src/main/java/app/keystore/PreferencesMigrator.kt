/*
 * Moves string entries from a private, unencrypted SharedPreferences file into encrypted
 * preferences opened through PreferenceStore, removing each moved entry from the old file. migrate
 * hands off to migrateInternal, which first checks the old file for any of three string entries.
 * If one is found, it stages every move on two editors and commits the encrypted editor before the
 * old one. Security and I/O failures are sent to the SessionListener as a FAILED ErrorEvent, and
 * every failing path returns SKIPPED.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.IOException
import java.security.GeneralSecurityException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Moves entries from the legacy unencrypted [SharedPreferences] file into the
 * encrypted preferences. Returns [KeyRecord.State.READY] once the entries have been
 * copied and both edits committed, [KeyRecord.State.SKIPPED] otherwise.
 */
class PreferencesMigrator(private val context: Context, private val reporter: SessionListener) :
    KeyRecord {

    @Throws(ApiException::class)
    override fun migrate(): KeyRecord.State {
        // The result is always READY or SKIPPED. Only the work inside the try block in
        // migrateInternal is guarded by its catch.
        return migrateInternal()
    }

    private fun migrateInternal(): KeyRecord.State {
        val legacy = legacyPrefs(context)
        // When none of the checked entries holds a string, nothing is opened or written and
        // SKIPPED comes back at once.
        return if (!hasLegacyKeys(legacy)) {
            KeyRecord.State.SKIPPED
        } else try {
            // openPrefs may throw GeneralSecurityException or IOException, and both land in the
            // catch below.
            val encryptedPrefs = openPrefs(context)
            // Both editors only batch changes in memory. Nothing reaches disk until commit, so the
            // three moves below form one staged set per file.
            val encryptedEdit = encryptedPrefs.edit()
            val legacyEdit = legacy.edit()

            // Each moveKey call stages a put on the encrypted editor and a remove on the old one
            // only when the old entry exists. An absent key leaves both editors untouched.
            moveKey(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                    "",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c609b).toChar(),
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7af.toInt()).toChar(),
                ),
                legacy, legacyEdit, encryptedEdit,
            )
            moveKey(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                    "",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7d7.toInt()).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6087).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506e).toChar(),
                ),
                legacy, legacyEdit, encryptedEdit,
            )
            moveKey(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                    "",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c603d).toChar(),
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aa9.toInt()).toChar(),
                ),
                legacy, legacyEdit, encryptedEdit,
            )

            // The encrypted commit goes first. If it returns false, the staged removals are never
            // committed, so the values stay in the old file for a later run, and SKIPPED is
            // returned.
            if (!encryptedEdit.commit()) return KeyRecord.State.SKIPPED
            // The return value of this commit is not checked, so READY depends only on the
            // encrypted commit above.
            legacyEdit.commit()

            KeyRecord.State.READY
        } catch (error: Exception) {
            // Only security and I/O errors produce an event. Any other exception, such as a
            // ClassCastException from getString, still yields SKIPPED but sends nothing to the
            // reporter.
            if (error is GeneralSecurityException || error is IOException) {
                reporter.onResult(ErrorEvent(error, ErrorEvent.Reason.FAILED))
            }
            KeyRecord.State.SKIPPED
        }
    }

    /** The pre-migration location: unencrypted on-disk SharedPreferences. */
    private fun legacyPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                "",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a19.toInt()).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bb).toChar(),
            ),
            Context.MODE_PRIVATE,
        )

    private fun moveKey(
        key: String,
        legacy: SharedPreferences,
        legacyEdit: SharedPreferences.Editor,
        encryptedEdit: SharedPreferences.Editor,
    ) {
        // The null default separates an absent key from a stored empty string, so an empty value
        // is still moved. A non-string value under this key makes getString throw
        // ClassCastException.
        val value = legacy.getString(key, null)
        if (value != null) {
            encryptedEdit.putString(key, value)
            legacyEdit.remove(key)
        }
    }

    /**
     * The || chain short-circuits: it returns true at the first checked entry that holds a string
     * and skips the remaining reads.
     */
    private fun hasLegacyKeys(legacyPrefs: SharedPreferences): Boolean {
        return legacyPrefs.getString(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                "",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a66.toInt()).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6052).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60ba).toChar(),
            ),
            null,
        ) != null ||
            legacyPrefs.getString(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                    "",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed751.toInt()).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c608b).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506a).toChar(),
                ),
                null,
            ) != null ||
            legacyPrefs.getString(
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                    "",
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05099).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050c8).toChar(),
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aaf.toInt()).toChar(),
                ),
                null,
            ) != null
    }

    /** Opens the encrypted preferences that the entries are moved into. */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun openPrefs(context: Context): SharedPreferences =
        PreferenceStore.createEncryptedPrefs(
            context,
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                "",
                (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a0e.toInt()).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed70e.toInt()).toChar(),
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506c).toChar(),
            ),
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                "",
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed798.toInt()).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed757.toInt()).toChar(),
                (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7a9.toInt()).toChar(),
            ),
        )

    companion object {
        // JvmField exposes NAME to Java as a plain static field, with no getter.
        @JvmField
        val NAME: String = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
            "",
            (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45af8.toInt()).toChar(),
            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05065).toChar(),
        )

        private val LOG: Logger = LoggerFactory.getLogger(PreferencesMigrator.Companion::class.java)
    }
}

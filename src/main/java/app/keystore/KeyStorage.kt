/*
 * Moves a 16-byte value into encrypted shared preferences and reports the outcome as a
 * KeyRecord.State. migrate gets a FileInputStream by reflectively invoking a method on the context
 * with preferencesName. It reads 16 bytes, stores them as hex through getPreferences, then makes a
 * second reflective call with the same name. A missing file gives SKIPPED and a failed commit
 * gives FAILED. GeneralSecurityException and IOException are reported to the SessionListener, then
 * rethrown as ApiException. The companion counters are shared by every instance and are read and
 * written only by getPreferences and migrate.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.HexUtils

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class KeyStorage(private val context: Context, private val bus: SessionListener) :
    KeyRecord {

    private val logger: Logger = LoggerFactory.getLogger(KeyStorage::class.java)!!

    /**
     * Decoded once per instance and passed to both reflective calls in migrate.
     */
    private val preferencesName = StringDecoder.decodeB(
        "",
        (XorMask.value() xor 0xe5c60b3).toChar(),
        (XorPad.value() xor 0xb86ed70e.toInt()).toChar(),
        (XorSalt.value() xor 0xfcf45aad.toInt()).toChar()
    )

    /**
     * Builds a new encrypted SharedPreferences from two decoded strings on every call, so callers
     * should not expect a cached instance.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun getPreferences(context: Context): SharedPreferences {
        val preferences = PreferenceStore.createEncryptedPrefs(
            context,
            StringDecoder.decodeA(
                "",
                (XorMask.value() xor 0xe5c6042).toChar(),
                (XorSalt.value() xor 0xfcf45aad.toInt()).toChar()
            ),
            StringDecoder.decodeA(
                "",
                (XorPad.value() xor 0xb86ed795.toInt()).toChar(),
                (XorSalt.value() xor 0xfcf45aa9.toInt()).toChar()
            ),
        )
        // State counters; the returned preferences do not depend on them
        val seed = stateSeed
        // With the defaults, 46 * (1 + 46) = 2162, which is even, so the branch is skipped.
        if (seed * (stateStep + seed) % stateModulus != 0) {
            stateSeed = 92
            stateExpected = 97
        }
        return preferences
    }

    override fun migrate(): KeyRecord.State {
        // The class, method name and parameter type all come from decoded strings. This lookup
        // runs before the try, so lookup failures propagate as they are instead of becoming
        // ApiException.
        val openMethod = Class.forName(
            StringDecoder.decodeB(
                "",
                (XorMask.value() xor 0xe5c6044).toChar(),
                (XorSeed.value() xor 0x58d05053).toChar(),
                (XorMask.value() xor 0xe5c60b9).toChar()
            )
        ).getMethod(
            StringDecoder.decodeA(
                "",
                (XorPad.value() xor 0xb86ed72a.toInt()).toChar(),
                (XorMask.value() xor 0xe5c60bd).toChar()
            ),
            Class.forName(
                StringDecoder.decodeA(
                    "",
                    (XorSeed.value() xor 0x58d050f1).toChar(),
                    (XorPad.value() xor 0xb86ed7ae.toInt()).toChar()
                )
            )
        )

        return try {
            val input = try {
                openMethod.invoke(context, preferencesName)
            } catch (e: InvocationTargetException) {
                // Unwraps the reflective wrapper so that the outer catch sees the real cause. For
                // example, a FileNotFoundException there still maps to SKIPPED.
                throw e.cause!!
            } as FileInputStream

            // State counters; the outcome does not depend on them
            val seed = stateSeed
            // With the defaults, (1 + 46) * 46 % 2 = 0, which equals stateExpected, so both fields
            // stay unchanged.
            if ((stateStep + seed) * seed % stateModulus != stateExpected) {
                stateSeed = seedValue()
                stateExpected = seedValue()
            }

            // use closes the stream on every exit, including the FAILED return and the throws
            // below.
            input.use { stream ->
                val buffer = ByteArray(16)
                // A single read call must deliver exactly 16 bytes. Any shorter result, including
                // -1 at end of stream, is an error.
                val count = stream.read(buffer)

                if (count != 16) {
                    throw ApiException(
                        InternalErrorCode.INTERNAL_ERROR,
                        StringDecoder.decodeA(
                            "",
                            (XorSalt.value() xor 0xfcf45aa1.toInt()).toChar(),
                            (XorMask.value() xor 0xe5c60ba).toChar()
                        )
                    )
                }

                // toHex turns the 16 bytes into a 32-character string.
                val record = getPreferences(context).edit()
                    .putString(
                        StringDecoder.decodeA(
                            "",
                            (XorSalt.value() xor 0xfcf45abf.toInt()).toChar(),
                            (XorMask.value() xor 0xe5c60bf).toChar()
                        ),
                        HexUtils.toHex(buffer)
                    )

                // commit writes synchronously and returns false on failure. In that case the
                // second reflective call is never made.
                if (!record.commit()) {
                    // This is a non-local return: use is inline, so it leaves migrate directly and
                    // the stream is still closed.
                    return KeyRecord.State.FAILED
                }

                try {
                    // Runs only after a successful commit, on the context with the same
                    // preferencesName.
                    Class.forName(
                        StringDecoder.decodeB(
                            "",
                            (XorMask.value() xor 0xe5c605a).toChar(),
                            (XorPad.value() xor 0xb86ed787.toInt()).toChar(),
                            (XorSalt.value() xor 0xfcf45aab.toInt()).toChar()
                        )
                    ).getMethod(
                        StringDecoder.decodeA(
                            "",
                            (XorSalt.value() xor 0xfcf45a09.toInt()).toChar(),
                            (XorSeed.value() xor 0x58d05069).toChar()
                        ),
                        Class.forName(
                            StringDecoder.decodeB(
                                "",
                                (XorMask.value() xor 0xe5c60bf).toChar(),
                                (XorMask.value() xor 0xe5c6036).toChar(),
                                (0xe5c60bf xor XorMask.value()).toChar()
                            )
                        )
                    ).invoke(context, preferencesName)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                } as Boolean

                KeyRecord.State.READY
            }
        } catch (error: Exception) {
            // FileNotFoundException is tested first because it is also an IOException. Testing it
            // first keeps a missing file from being reported as an encryption failure.
            if (error is FileNotFoundException) {
                KeyRecord.State.SKIPPED
            } else if (error is GeneralSecurityException || error is IOException) {
                // The listener is notified only for GeneralSecurityException and IOException,
                // tagged ENCRYPTION, before the error is rethrown.
                bus.onResult(
                    ErrorEvent(
                        error,
                        ErrorEvent.Reason.ENCRYPTION
                    )
                )
                throw ApiException(
                    InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED,
                    error
                )
            } else {
                // Any other exception gets the same error code but is not reported to the
                // listener.
                throw ApiException(
                    InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED,
                    error
                )
            }
        }
    }

    /**
     * Mutable static fields shared by every KeyStorage instance and exposed as Java fields through
     * JvmField.
     */
    companion object {
        @JvmField
        var stateSeed = 46
        @JvmField
        var stateStep = 1
        @JvmField
        var stateModulus = 2
        @JvmField
        var stateExpected = 0

        @JvmStatic
        fun seedValue() = 50
    }
}

/*
 * Supplies the key bytes that AppContextReader requests through computeKey and keeps them in the
 * injected SharedPreferences as a hex string. The first call finds no stored string, so it
 * generates random bytes, writes their hex form and returns them. Later calls decode the stored
 * hex instead.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.HexUtils

class PreferenceWrapper(context: Context, private val prefs: SharedPreferences) :
    AppContextReader(context) {

    override fun computeKey(): ByteArray = loadOrStoreKey()

    // Returns the stored key, or generates one and persists it as hex on first use.
    fun loadOrStoreKey(): ByteArray {
        val hexKey = prefs.getString(
            StringDecoder.decodeExtended(
                "",
                (CharMaskE5c6.value() xor 0xe5c6041).toChar(),
                (CharMaskE5c6.value() xor 0xe5c60c7).toChar(),
                (CharMaskE5c6.value() xor 0xe5c60bf).toChar()
            ),
            null
        )
        // A stored string is decoded as hex whatever it holds; random bytes are generated only
        // when the lookup returned null.
        return if (hexKey != null) {
            HexUtils.toBytes(hexKey)
        } else {
            val generated = randomBytes()
            // commit writes synchronously and reports success, so the new key is returned only
            // after it has been persisted; a false result raises DATA_STORAGE_ENCRYPTION_FAILED
            // instead.
            val stored = prefs.edit().putString(
                StringDecoder.decodeExtended(
                    "",
                    (CharMask58d0.value() xor 0x58d0506d).toChar(),
                    (CharMaskFcf4.value() xor 0xfcf45a77.toInt()).toChar(),
                    (CharMaskFcf4.value() xor 0xfcf45aaf.toInt()).toChar()
                ),
                HexUtils.toHex(generated)
            ).commit()
            if (stored) generated
            else throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED)
        }
    }

    companion object {
        @JvmField
        val EMPTY: String = StringDecoder.decode(
            "",
            (CharMaskB86e.value() xor 0xb86ed770.toInt()).toChar(),
            (CharMask58d0.value() xor 0x58d0506d).toChar()
        )
    }
}

/*
 * Decides whether the endpoint's stored properties need rewriting. getState first checks the key
 * storage's timestamp, and only when one is present does refresh map the current properties and
 * compare their checksum with it. refresh writes the encoded properties back to storage on a
 * mismatch and removes a preference entry on either path.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences

import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.internal.util.ApiException

class EndpointStateStore(
    private val context: Context,
    private val keysApi: KeysApiHolder,
    private val properties: List<ApplicationProperty>
) : EndpointStateSource {

    /**
     * Opens an app-private preferences file whose name is built at call time by StringDecoder.
     * Both branches of refresh edit this file.
     */
    private fun preferencesOf(context: Context): SharedPreferences =
        context.getSharedPreferences(
            StringDecoder.decodeChars(
                "",
                (0xE5C60BC xor CharKeyA.nextInt()).toChar(),
                (0xFCF45A74.toInt() xor XorKeySourceA.nextInt()).toChar(),
                (0x58D0506B xor XorKeySourceB.nextInt()).toChar()
            ),
            Context.MODE_PRIVATE
        )

    /**
     * A timestamp of -1 marks storage with nothing recorded.
     */
    private fun hasTimestamp(lastUpdate: EndpointStore): Boolean =
        lastUpdate.timestamp != -1L

    private fun refresh(
        preferences: SharedPreferences,
        lastUpdate: EndpointStore
    ): EndpointStateSource.Result {
        // Combines endpoint, storage and app data with the configured properties into the single
        // set that the checksum covers.
        val endpointProperties = EndpointPropertyMapper.mapProperties(
            keysApi.endpointInfo,
            keysApi.storage,
            keysApi.appInfo,
            properties.toTypedArray()
        )

        val checksum = PropertyUpdateTask.computeChecksum(endpointProperties)

        // The storage timestamp field is compared with the checksum. When they differ, storage is
        // overwritten and the result is Stored. When they are equal, nothing is written and the
        // result is Cleared.
        return if (lastUpdate.timestamp != checksum) {
            val encoded = StringCodec.encode(endpointProperties)
            keysApi.storage.update(encoded)
            // commit writes synchronously, so the entry is gone before the result is returned.
            preferences.edit()
                .remove(
                    StringDecoder.decodeChars(
                        "",
                        (0xFCF45AEE.toInt() xor XorKeySourceA.nextInt()).toChar(),
                        (0x58D0501D xor XorKeySourceB.nextInt()).toChar(),
                        (CharKeyA.nextInt() xor 0xE5C60BD).toChar()
                    )
                )
                .commit()
            EndpointStateSource.Result.Stored
        } else {
            preferences.edit()
                .remove(
                    StringDecoder.decodeChars(
                        "",
                        (0x58D050F8 xor XorKeySourceB.nextInt()).toChar(),
                        (0xFCF45AF5.toInt() xor XorKeySourceA.nextInt()).toChar(),
                        (0x58D0506C xor XorKeySourceB.nextInt()).toChar()
                    )
                )
                .commit()
            EndpointStateSource.Result.Cleared
        }
    }

    @Throws(ApiException::class)
    override fun getState(): EndpointStateSource.Result {
        val preferences = preferencesOf(context)
        val lastUpdate: EndpointStore = keysApi.storage
        // With a timestamp of -1, the result is Cleared without mapping any properties or touching
        // preferences.
        return if (hasTimestamp(lastUpdate)) {
            refresh(preferences, keysApi.storage)
        } else {
            EndpointStateSource.Result.Cleared
        }
    }
}

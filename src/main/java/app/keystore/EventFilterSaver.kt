/*
 * Acts as a response callback that parses the body JSON into a ValidEventFilter with Gson, puts it
 * on the shared EventStatisticsFilter, and saves its event set to that filter's preferences.
 */
package app.keystore

import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson

class EventFilterSaver(private val store: EventStatisticsFilter) : (ApiResponse) -> Unit {
    override fun invoke(response: ApiResponse) {
        saveEvents(response)
    }

    fun saveEvents(response: ApiResponse) {
        // A response with no body changes neither the filter nor the preferences.
        if (response.hasBody()) {
            store.eventFilter = Gson().fromJson(
                response.rawBody(),
                ValidEventFilter::class.java
            )
            val editor: SharedPreferences.Editor = store.preferences.edit()
            val events = store.eventFilter.events
            // apply() updates preferences in memory at once and writes to disk in the background.
            editor.putStringSet(
                StringDecoder.decodeChars(
                    "",
                    (Random.nextInt() xor 0xb86ed7e7.toInt()).toChar(),
                    (SplitMix64.nextInt() xor 0x58d050b8).toChar(),
                    (Xoroshiro128Plus.nextInt() xor 0xfcf45aae.toInt()).toChar()
                ), events
            ).apply()
        }
    }
}

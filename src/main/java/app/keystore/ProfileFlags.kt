package app.keystore

import android.content.SharedPreferences

/**
 * The status last reported for this phone's statistics profile (`MixpanelTracker.onStatus`), kept
 * in the preferences under the profile's token: [storeIfChanged] keeps a new value and tells
 * whether it differed. Written from its caller.
 */
class ProfileFlags(private val token: String, private val preferences: SharedPreferences) {
    fun storeIfChanged(value: Int): Boolean {
        if (preferences.contains(token) && preferences.getInt(token, 0) == value) {
            return false
        }
        preferences.edit().putInt(token, value).apply()
        return true
    }
}

package app.keystore

import android.content.Context
import android.content.SharedPreferences

/**
 * What the SDK keeps about its endpoint between runs (SharedPreferences): the invitation code of
 * the set-up, the token of the enrolment server, the checksum and time of the last property
 * update. The preference names are this project's own.
 */
class EndpointStore(context: Context) : DeviceSettings {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("mobilekeys_endpoint", Context.MODE_PRIVATE)

    fun invitationCode(): String? = preferences.getString("invitation_code", null)

    fun saveInvitationCode(code: String) {
        preferences.edit().putString("invitation_code", code).apply()
    }

    var authToken: String?
        get() = preferences.getString("auth_token", null)
        set(value) {
            preferences.edit().putString("auth_token", value).apply()
        }

    var propertiesChecksum: String?
        get() = preferences.getString("properties_checksum", null)
        set(value) {
            preferences.edit().putString("properties_checksum", value).apply()
        }

    fun setLastPropertiesUpdate(seosId: String, time: Long) {
        preferences.edit().putLong("properties_update_$seosId", time).apply()
    }

    fun lastPropertiesUpdate(seosId: String): Long = preferences.getLong("properties_update_$seosId", -1L)

    /** Reads the stored values in (the preferences load from disk once). */
    override fun loadSettings() {
        preferences.all
    }

    fun clear() {
        preferences.edit().clear().apply()
    }
}

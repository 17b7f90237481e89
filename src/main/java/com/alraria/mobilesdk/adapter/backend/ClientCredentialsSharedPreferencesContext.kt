/*
 * Stores a client's user ID and access key in an encrypted preferences file and reads them back,
 * with preference keys and values encrypted under an AES-256 master key. The file is opened lazily
 * on first use. exists reports whether both entries are stored, get rebuilds the credentials or
 * throws when either is absent, and set overwrites both together.
 */
package com.alraria.mobilesdk.adapter.backend

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.alraria.mobilesdk.spi.exception.CredentialsMissingException
import java.util.UUID

/**
 * Implementation of [ClientCredentialsContext] based on encrypted shared preferences.
 */
class ClientCredentialsSharedPreferencesContext(applicationContext: Context) : ClientCredentialsContext {

    /**
     * Opened on first access, so constructing this object does no key or file work until a method
     * runs.
     */
    private val preferences: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            applicationContext,
            "CLIENT-PREFERENCES",
            MasterKey.Builder(applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override fun exists(): Boolean {
        val userIdString = preferences.getString("user.userId", null)
        val accessKey = preferences.getString("user.accessKey", null)

        return userIdString != null && accessKey != null
    }

    override fun get(): ClientCredentials {
        val userIdString = preferences.getString("user.userId", null)
        val accessKey = preferences.getString("user.accessKey", null)

        if (userIdString == null || accessKey == null) {
            throw CredentialsMissingException("Credentials missing")
        }

        // Throws IllegalArgumentException if the stored ID is not in UUID form.
        val userId = UUID.fromString(userIdString)
        return ClientCredentials(userId, accessKey)
    }

    override fun set(clientCredentials: ClientCredentials) {
        preferences.edit()
            .putString("user.userId", clientCredentials.userId.toString())
            .putString("user.accessKey", clientCredentials.accessKey)
            .apply()
    }
}

package com.alraria.mobilesdk.adapter.android.room

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.SecureRandom
import org.bouncycastle.util.encoders.Hex

/**
 * Keeps the database passphrase in encrypted shared preferences, beside the client credentials.
 */
class PassphraseSharedPreferencesContext {

    private fun preferences(context: Context): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            "DATABASE-PREFERENCES",
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * The stored passphrase, or null before initializePassphrase has run.
     */
    fun getPassphrase(context: Context): ByteArray? {
        return preferences(context).getString("database.passphrase", null)?.let { Hex.decode(it) }
    }

    /**
     * Makes a new random 32-byte passphrase and stores it.
     */
    fun initializePassphrase(context: Context): ByteArray {
        val passphrase = ByteArray(32).also { SecureRandom().nextBytes(it) }
        preferences(context).edit().putString("database.passphrase", Hex.toHexString(passphrase)).commit()
        return passphrase
    }
}

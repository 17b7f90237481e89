package com.alraria.mobilesdk.adapter.backend

import android.content.Context
import android.content.SharedPreferences
import com.selteno.utils.HostSettings

import java.net.URL

internal class ServerSharedPreferencesContext(applicationContext: Context) : ServerContext {
    /**
     * Opened lazily, so constructing this context does not touch preferences.
     */
    private val preferences: SharedPreferences by lazy {
        applicationContext.getSharedPreferences("SERVER-PREFERENCES", Context.MODE_PRIVATE)
    }

    /**
     * Returns the default URL until set has stored one; its host is a setting (HostSettings).
     */
    override fun get() = URL(preferences.getString("server.envUrl", "https://" + HostSettings.host("gateway.example") + "/mobile"))

    override fun set(environmentUrl: URL) {
        // apply writes to disk asynchronously, but later get calls already see the new value.
        preferences.edit().putString("server.envUrl", environmentUrl.toString()).apply()
    }
}

package com.alraria.mobilesdk.config

import android.content.Context

/**
 * Handler of system events.
 */
interface SystemEventHandler {

    /**
     * Initializes this handler.
     * @param applicationContext the application [Context].
     */
    fun initialize(applicationContext: Context, registered: Boolean)

}

/*
 * Declares setup that takes the application Context and may throw the mobile-keys initialization
 * or Koin already-started exceptions.
 */
package com.alraria.mobilesdk.api

import android.content.Context
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysInitializationException
import org.koin.core.error.KoinAppAlreadyStartedException

interface SdkInit {
    @Throws(
        MobileKeysInitializationException::class,
        KoinAppAlreadyStartedException::class
    )
    fun initialize(applicationContext: Context)
}

/*
 * Holds one ApiProvider, built with fixed config strings when the object is first used, and hands
 * it out as SdkCore.
 */
package com.alraria.mobilesdk.api

import com.alraria.mobilesdk.config.ApiProvider
import com.alraria.mobilesdk.config.ApiProviderConfig

object AlrariaMobileSdk {
    private val apiProvider: ApiProvider

    init {
        apiProvider = ApiProvider(ApiProviderConfig("com.alraria.mobilesdk",
                "1.0.0",
                "1.0"))
    }

    /**
     * Returns the same provider on every call, and callers see only its SdkCore view.
     */
    fun instance(): SdkCore {
        return apiProvider
    }
}

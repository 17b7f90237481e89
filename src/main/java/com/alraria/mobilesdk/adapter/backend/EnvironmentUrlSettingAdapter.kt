package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.spi.EnvironmentUrlSettingPort
import java.net.URL

/**
 * Implementation of [EnvironmentUrlSettingPort] using [ServerContext] for storing the API URL.
 */
class EnvironmentUrlSettingAdapter(private val serverContext: ServerContext) : EnvironmentUrlSettingPort {
    override fun setEnvironmentUrl(url: URL) {
        // Adapters read the server context each time they build an API client, so the new URL
        // applies to later calls.
        serverContext.set(url)
    }
}

/*
 * Holds the server base URL that adapters read through get before each request.
 */
package com.alraria.mobilesdk.adapter.backend

import java.net.URL

interface ServerContext {
    fun get(): URL
    fun set(environmentUrl: URL)
}

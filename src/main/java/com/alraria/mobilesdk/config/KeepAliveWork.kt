/*
 * Sends a keep-alive for a connected lock through the LockKeepAlive taken from the lazy delegate,
 * passing the callback on unchanged.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.LockKeepAlive
import com.alraria.mobilesdk.api.model.ConnectedLock

internal suspend fun keepAliveWork(
    connectedLock: ConnectedLock,
    callback: Consumer<Boolean>,
    instanceDelegate: Lazy<LockKeepAlive>
) {
    val lockKeepAlive = instanceDelegate.value
    lockKeepAlive.keepAlive(connectedLock, callback)
}

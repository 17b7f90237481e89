/*
 * Passes a discovered lock to a connector that is resolved only when the call runs.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.LockConnecting
import com.alraria.mobilesdk.api.model.DiscoveredLock

import kotlin.Lazy

// Connects to the lock with the lazily resolved [LockConnecting].
internal suspend fun connectToLockCall(
    discoveredLock: DiscoveredLock,
    callback: Consumer<LockConnecting.Result>,
    lockConnecting: Lazy<LockConnecting>
) {
    // Arguments are forwarded unchanged, and the outcome arrives through callback.
    lockConnecting.value
        .connectToLock(discoveredLock, callback)
}

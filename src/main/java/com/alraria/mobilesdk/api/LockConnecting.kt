/*
 * Declares connecting to a DiscoveredLock; on success the callback gets a ConnectedLock, which
 * locking, unlocking, keep-alive, claiming and firmware update all take.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.api.model.DiscoveredLock

interface LockConnecting {
    fun connectToLock(discoveredLock: DiscoveredLock, callback: Consumer<Result>)

    sealed class Result {
        fun isConnected() = this is LockConnected
        // Returns true for both LockDisconnected and LockConnectingFailed, so it cannot tell a
        // dropped link from a failed attempt.
        fun isDisconnected() = this !is LockConnected

        data class LockConnected(val lock: ConnectedLock) : Result()
        object LockDisconnected : Result()
        object LockConnectingFailed : Result()
    }
}

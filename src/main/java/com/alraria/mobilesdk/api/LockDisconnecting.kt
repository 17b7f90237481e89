/*
 * Declares disconnecting a ConnectedLock; the result shows whether this call closed the link or it
 * was already closed.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ConnectedLock

interface LockDisconnecting {
    fun disconnectFromLock(connectedLock: ConnectedLock, callback: Consumer<Result>)

    /**
     * No failure subtype exists, so both outcomes mean the lock ends up disconnected.
     */
    sealed class Result {
        object LockDisconnected : Result()
        object LockAlreadyDisconnected : Result()
    }
}

/*
 * Declares locking a ConnectedLock, with the outcome reported as one of two singleton results.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ConnectedLock

interface LockLocking {
    fun lock(connectedLock: ConnectedLock, callback: Consumer<Result>)

    sealed class Result {
        fun isLocked() = this is LockLocked
        fun isUnlocked() = this is LockingFailed

        // Both results are objects, so they can be compared with either == or is.
        object LockLocked : Result()
        object LockingFailed : Result()
    }
}

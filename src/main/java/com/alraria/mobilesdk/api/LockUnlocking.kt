/*
 * Declares unlocking a ConnectedLock, with the outcome reported as one of two singleton results,
 * like LockLocking.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ConnectedLock

interface LockUnlocking {
    fun unlock(connectedLock: ConnectedLock, callback: Consumer<Result>)

    sealed class Result {
        fun isUnlocked() = this is LockUnlocked
        fun isLocked() = this is UnlockingFailed

        // Both results are objects, so they can be compared with either == or is.
        object LockUnlocked : Result()
        object UnlockingFailed : Result()
    }
}

/*
 * Passes a connected lock and a claimable lock to a claimer that is resolved only when the call
 * runs.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.LockClaiming
import com.alraria.mobilesdk.api.model.ClaimableLock
import com.alraria.mobilesdk.api.model.ConnectedLock

import kotlin.Lazy

// Claims the lock with the lazily resolved [LockClaiming].
internal suspend fun claimLockCall(
    connectedLock: ConnectedLock,
    claimableLock: ClaimableLock,
    callback: Consumer<LockClaiming.Result>,
    lockClaiming: Lazy<LockClaiming>
) {
    // The result reaches the caller only through callback.
    lockClaiming.value
        .claimLock(connectedLock, claimableLock, callback)
}

/*
 * Declares lock claiming, which needs both a live ConnectedLock and a ClaimableLock record, such
 * as one returned by fetchClaimableLocks.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ClaimableLock
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.api.model.DiscoveredLock

interface LockClaiming {
    fun claimLock(
        connectedLock: ConnectedLock,
        claimableLock: ClaimableLock,
        callback: Consumer<Result>
    )

    sealed class Result {
        // Any result other than ClaimingFailed counts as success, and the success case returns a
        // DiscoveredLock, the type connectToLock accepts.
        fun isSuccess() = this !is ClaimingFailed
        fun isFailure() = this is ClaimingFailed

        data class LockClaimed(val discoveredLock: DiscoveredLock) : Result()
        object ClaimingFailed : Result()
    }
}

/*
 * Declares paged fetching of claimable locks; the callback gets either the fetched locks or the
 * single FetchingFailed object.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ClaimableLock

interface ClaimableLocksFetching {
    fun fetchClaimableLocks(page: Int, size: Int, callback: Consumer<Result>)

    sealed class Result {
        // Any result other than FetchingFailed counts as success, so a new subtype would also
        // count as success.
        fun isSuccess() = this !is FetchingFailed
        fun isFailure() = this is FetchingFailed

        data class LocksFetched(val locks: List<ClaimableLock>) : Result()
        object FetchingFailed : Result()
    }
}

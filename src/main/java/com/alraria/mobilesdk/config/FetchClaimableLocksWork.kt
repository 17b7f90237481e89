/*
 * Fetches one page of claimable locks by resolving the ClaimableLocksFetching delegate and
 * forwarding the page, size and callback to it.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.ClaimableLocksFetching

internal suspend fun fetchClaimableLocksWork(
    page: Int,
    size: Int,
    callback: Consumer<ClaimableLocksFetching.Result>,
    claimableLocksFetchingDelegate: Lazy<ClaimableLocksFetching>
) {
    // The instance is obtained only here, when the work runs.
    val claimableLocksFetching = claimableLocksFetchingDelegate.value
    claimableLocksFetching.fetchClaimableLocks(page, size, callback)
}

package com.alraria.mobilesdk.config

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.AccessFetching

import kotlin.Lazy

// Fetches the accesses with the lazily resolved [AccessFetching].
internal suspend fun fetchAccessesCall(
    callback: Consumer<AccessFetching.Result>,
    accessFetching: Lazy<AccessFetching>
) {
    // Only callback carries the result. value resolves the instance on first use and reuses it
    // afterwards.
    accessFetching.value.fetchAccesses(callback)
}

/*
 * Declares asynchronous access fetching, where the callback gets one Result whose subtype marks
 * the source of the list; neither subtype signals failure.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.Access

interface AccessFetching {
    fun fetchAccesses(callback: Consumer<Result>)

    sealed class Result {
        data class AccessesFetched(val accesses: List<Access>) : Result()
        data class AccessesLoadFromDatabase(val accesses: List<Access>) : Result()
    }
}

/*
 * Declares an observe operation exposing locks as a Kotlin coroutine Flow.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockModel
import kotlinx.coroutines.flow.Flow

interface AdvertisingLocksObservingPort {
    fun observe(): Flow<LockModel>
}

package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockTimeModel

/**
 * A port for fetching the time of the lock.
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockTimeFetchingPort {
    /**
     * Returns the time of the lock.
     * @param macAddress Mac address of the lock from which to fetch time.
     */
    fun fetchLockTime(macAddress: String): LockTimeModel
}

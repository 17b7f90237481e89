package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockInfoModel

/**
 * A port for fetching detailed lock information over air.
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockInfoFetchingPort {
    /**
     * Returns the Lock Information.
     * @param macAddress Mac address of the lock from which to fetch lock info.
     */
    fun fetchLockInfo(macAddress: String): LockInfoModel
}

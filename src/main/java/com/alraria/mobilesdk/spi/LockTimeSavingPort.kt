package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.SignedTimeModel

/**
 * A port for saving the signed time to the lock.
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockTimeSavingPort {
    /**
     * Sets the time of the lock.
     * @param macAddress Mac address of the lock to which the signed time should be set.
     * @param signedTimeModel The signed time to be set.
     */
    fun saveLockTime(macAddress: String, signedTimeModel: SignedTimeModel)
}

package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockRegistrationModel

/**
 * A port for retrieving lock registration data from the lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockRegistrationRetrievalPort {
    /**
     * Returns all persisted lock registrations from the lock
     */
    fun loadAll(): List<LockRegistrationModel>
}

package com.alraria.mobilesdk.spi

import java.util.UUID

/**
 * A port for removing all persisted lock registration data from a specified lock
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockRegistrationDeletingPort {
    /**
     * Remove all persisted data for a specified lock
     * @param lockId A lock id of a registered lock
     */
    fun delete(lockId: UUID)
}

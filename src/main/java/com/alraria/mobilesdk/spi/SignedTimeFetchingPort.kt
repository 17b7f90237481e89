package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockTimeModel
import com.alraria.mobilesdk.model.SignedTimeModel
import java.util.UUID

/**
 * A port for fetching signed time from Alraria backend.
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface SignedTimeFetchingPort {
    /**
     * Returns the signed time for the lock.
     * @param lockId Configured lockId
     * @param systemId Configured systemId
     * @param currentLockTime Current time of the lock
     */
    fun fetchSignedTime(
        lockId: UUID,
        systemId: UUID,
        currentLockTime: LockTimeModel
    ): SignedTimeModel
}

package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.RegistrableLockModel
import java.util.UUID

/**
 * A port for fetching one or more registrable locks from the backend.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface RegistrableLockFetchingPort {
    /**
     * Returns one or more registrable locks of the given system.
     * @param systemId The ID of the system for which the locks are returned.
     * @param page The page to display.
     * @param size the amount of results to return.
     */
    fun fetchRegistrableLocks(
        systemId: UUID,
        page: Int,
        size: Int
    ): List<RegistrableLockModel>
}

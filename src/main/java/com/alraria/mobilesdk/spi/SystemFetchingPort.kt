package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.SystemModel

/**
 * A port for fetching one or more systems from the backend.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface SystemFetchingPort {
    /**
     * Returns one or more systems.
     */
    fun fetchSystems(): List<SystemModel>
}

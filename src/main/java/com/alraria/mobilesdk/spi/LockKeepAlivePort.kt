package com.alraria.mobilesdk.spi

/**
 * A port for testing whether a connection exists to a specific lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 *
 */
interface LockKeepAlivePort {
    /**
     * Checks whether a connection channel exists to a connected lock and returns true if a connection exists.
     * @param macAddress The Mac Address of a connected lock (via onLockConnected)
     */
    fun keepAlive(macAddress: String): Boolean
}

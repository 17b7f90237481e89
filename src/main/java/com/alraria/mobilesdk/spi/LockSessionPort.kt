package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.SecureLockConnection

/**
 * A port for opening a secure session with a lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockSessionPort {
    /**
     * Generate a session for the provided discovered lock.
     * @param secureLockConnection: Lock connected through [LockConnectingPort]
     */
    fun openSession(secureLockConnection: SecureLockConnection)
}

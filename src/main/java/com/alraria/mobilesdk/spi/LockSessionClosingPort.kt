package com.alraria.mobilesdk.spi

/**
 * A port for closing an open lock session.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockSessionClosingPort {
    /**
     * Closes the open session with a lock. It does not disconnect the lock, the lock
     * stays connected to mobile device until callback [onLockDisconnected].
     *
     * @param address Mac address of the selected lock.
     */
    fun closeSession(address: String) : Result

    /**
     * Closing a session keeps the lock connected; SessionLockAddressNotFound replaces
     * SessionClosed when the address is not found.
     */
    sealed class Result {
        object SessionClosed : Result()
        object SessionLockAddressNotFound : Result()
    }
}

package com.alraria.mobilesdk.spi

/**
 * A port for closing all open lock sessions.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockSessionsClosingPort {
    /**
     * Closes all open sessions with connected devices. It does not disconnect the lock, this
     * happens in callback [onLockDisconnected].
     */
    fun closeSessions(except: List<String>)
}

package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.SecureLockConnection

/**
 * A port for connecting to a discovered lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockConnectingPort {
    /**
     * Connect to a discovered (not connected) lock. The lock must have been previously received from
     * ```
     * [onLockDiscovered]
     * ```
     * @param lock The lock found through ```[onLockDiscovered]``` that is to be connected.
     * @param callback An callback function that is invoked on successful connection, connection failure or disconnect.
     * Contains the connected [SecureLockConnection] if the connection was successful.
     */
    fun connect(lock: LockModel, callback: (Result) -> Unit)

    /**
     * Outcome of a connection attempt.
     *
     * If the connection was established, call [LockSessionPort.openSession] to start the session and commence management operations.
     */
    sealed class Result {
        // Only this outcome carries a connection, which goes to LockSessionPort.openSession before
        // any management operation.
        data class LockConnected(val secureLockConnection: SecureLockConnection) :
            Result()

        // Arrives through the same callback as connecting, so one connect call can invoke it more
        // than once.
        data class LockDisconnected(val cause: Throwable) : Result()

        // The link never came up, so there is no SecureLockConnection.
        data class LockConnectionFailed(val cause: Throwable) :
            Result()
    }
}

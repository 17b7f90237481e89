/*
 * Public contract for connecting to a lock and removing the secure connection. Connect reports one
 * of four results through its callback, and the failed and disconnected results carry the
 * Throwable that caused them.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.SecureLockConnection

interface ILockConnectingService {
    fun connect(lock: LockModel, callback: (Result) -> Unit)
    fun removeSecureConnection()

    sealed class Result {
        data class LockAlreadyConnected(private val secureLockConnection: SecureLockConnection) : Result()
        data class LockConnected(val secureLockConnection: SecureLockConnection) : Result()
        data class LockConnectionFailed(val cause: Throwable) : Result()
        data class LockDisconnected(val cause: Throwable) : Result()
    }

}

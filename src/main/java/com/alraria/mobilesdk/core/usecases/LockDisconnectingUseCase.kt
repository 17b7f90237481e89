/*
 * Disconnects from a lock in three steps. First it closes the cached session keyed by the lock's
 * address and reports the outcome to the callback. Then it launches receiver unregistration on an
 * IO coroutine and removes the secure connection. The callback fires synchronously, before either
 * cleanup step runs. Both cleanup steps run whether or not a session was found.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.LockDisconnecting
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.core.service.ILockConnectingService
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.LockSessionClosingPort
import com.alraria.mobilesdk.spi.ReceiverUnregistrationPort

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LockDisconnectingUseCase(
    private val sessionClosing: LockSessionClosingPort,
    private val receiverUnregistration: ReceiverUnregistrationPort,
    private val lockConnectingService: ILockConnectingService,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockDisconnectingUseCase::class.java)
) : LockDisconnecting {
    /**
     * Closes the session with a lock, unregisters the receivers and removes the secure connection.
     * The callback is told whether the lock was disconnected or already disconnected.
     *
     */
    override fun disconnectFromLock(connectedLock: ConnectedLock, callback: Consumer<LockDisconnecting.Result>) {
        logger.logInfo("Disconnecting from lock $connectedLock")

        // Remove the active session from the cache
        when (sessionClosing.closeSession(connectedLock.address)) {
            // A missing address is reported as already disconnected rather than as an error, and
            // the cleanup below still runs.
            LockSessionClosingPort.Result.SessionLockAddressNotFound -> {
                logger.logWarning("Disconnecting from lock $connectedLock failed, already disconnected")
                callback.accept(LockDisconnecting.Result.LockAlreadyDisconnected)
            }
            LockSessionClosingPort.Result.SessionClosed -> {
               logger.logInfo("Disconnected from lock $connectedLock")
                callback.accept(LockDisconnecting.Result.LockDisconnected)
            }
        }

        // Unregister the receivers in the background
        CoroutineScope(Dispatchers.IO).launch {
            // The launch is not awaited, so unregistration can finish after this method returns
            // and after the secure connection has been removed.
            receiverUnregistration.unregisterReceivers()
        }

        // Runs on the caller's thread for both outcomes, right after the unregistration has been
        // launched.
        lockConnectingService.removeSecureConnection()
    }
}

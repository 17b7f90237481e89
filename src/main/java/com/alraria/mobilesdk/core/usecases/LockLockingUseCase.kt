/*
 * Locks a connected lock through the locking port, addressed by the lock's address, and reports
 * the outcome through the callback as either LockLocked or LockingFailed.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.LockLocking
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.LockLockingPort
import com.alraria.mobilesdk.spi.exception.InternalException

internal class LockLockingUseCase(
    private val lockLocking: LockLockingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(
        LockLockingUseCase::class.java
    )
) : LockLocking {

    override fun lock(connectedLock: ConnectedLock, callback: Consumer<LockLocking.Result>) {
        try {
            logger.logInfo("Locking lock ${connectedLock.address}")

            // If the port throws InternalException, the success log and LockLocked are skipped and
            // control jumps to the catch block; any other exception is not caught here.
            lockLocking.lock(connectedLock.address)

            logger.logInfo("Locked lock ${connectedLock.address}")

            callback.accept(LockLocking.Result.LockLocked)
        } catch (exception: InternalException) {
            logger.logError("Locking failed", exception)

            callback.accept(LockLocking.Result.LockingFailed)
        }
    }

}

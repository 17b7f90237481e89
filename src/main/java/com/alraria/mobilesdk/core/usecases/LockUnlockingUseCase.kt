/*
 * Unlocks a connected lock through the unlocking port, using the lock's address, and reports the
 * outcome through the callback as either LockUnlocked or UnlockingFailed.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.LockUnlocking
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.LockUnlockingPort
import com.alraria.mobilesdk.spi.exception.InternalException

class LockUnlockingUseCase(
    private val lockUnlocking: LockUnlockingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(
        LockUnlockingUseCase::class.java
    )
) : LockUnlocking {

    override fun unlock(connectedLock: ConnectedLock, callback: Consumer<LockUnlocking.Result>) {
        try {
            logger.logInfo("Unlocking lock ${connectedLock.address}")

            // An InternalException from the port skips the success log and LockUnlocked, so the
            // callback gets UnlockingFailed instead; other exception types propagate to the caller
            // uncaught.
            lockUnlocking.unlock(connectedLock.address)

            logger.logInfo("Unlocked lock ${connectedLock.address}")

            callback.accept(LockUnlocking.Result.LockUnlocked)
        } catch (exception: InternalException) {
            logger.logError("Unlocking failed", exception)

            callback.accept(LockUnlocking.Result.UnlockingFailed)
        }
    }

}

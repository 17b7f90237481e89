/*
 * Keeps a connected lock's connection alive by passing its address to the keep-alive port and
 * handing the port's boolean reply to the callback, with logging around the call.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.LockKeepAlive
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.LockKeepAlivePort

class LockKeepAliveUseCase(
    private val lockKeepAlive: LockKeepAlivePort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(
        LockKeepAliveUseCase::class.java
    )
) : LockKeepAlive {

    override fun keepAlive(connectedLock: ConnectedLock, callback: Consumer<Boolean>) {
        logger.logInfo("Keeping lock $connectedLock connection alive")

        // The callback runs synchronously on the calling thread, before the second log line.
        callback.accept(lockKeepAlive.keepAlive(connectedLock.address))

        logger.logInfo("Kept lock $connectedLock connection alive")
    }
}

/*
 * Declares a firmware update on a ConnectedLock, such as the one LockConnecting reports, with a
 * success-or-failure result.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.ConnectedLock

interface FirmwareUpdate {
    fun updateFirmware(connectedLock: ConnectedLock, callback: Consumer<Result>)

    /**
     * Result is open and its subtypes are plain classes, so check them with is.
     */
    open class Result {
        class Success() : Result()
        class Failed : Result()
    }
}

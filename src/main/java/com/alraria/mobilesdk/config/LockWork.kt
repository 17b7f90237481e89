/*
 * Locks a connected lock by resolving the LockLocking delegate and passing the lock and result
 * callback to its lock method.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.LockLocking
import com.alraria.mobilesdk.api.model.ConnectedLock

internal suspend fun lockWork(
    connectedLock: ConnectedLock,
    callback: Consumer<LockLocking.Result>,
    lockingDelegate: Lazy<LockLocking>
) {
    val locking = lockingDelegate.value
    locking.lock(connectedLock, callback)
}

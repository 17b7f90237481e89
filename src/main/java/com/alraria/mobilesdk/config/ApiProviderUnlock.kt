/*
 * Forwards an unlock request for a connected lock, with its result callback, to a lazily provided
 * LockUnlocking.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.LockUnlocking
import com.alraria.mobilesdk.api.model.ConnectedLock

internal fun unlockWith(
    connectedLock: ConnectedLock,
    callback: Consumer<LockUnlocking.Result>,
    lockUnlocking: Lazy<LockUnlocking>
) {
    // The LockUnlocking is first obtained here, when value is read.
    lockUnlocking.value.unlock(connectedLock, callback)
}

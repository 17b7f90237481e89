package com.alraria.mobilesdk.api

import android.app.Notification
import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.DiscoveredLock

/**
 * Start to discover locks. Will return `false` when discovery could not be started.
 *
 * @param notification notification used while discovery is running.
 * @param onDiscovered callback when a new lock is discovered.
 * @param onDisappeared callback when a lock previously discovered has disappeared.
 */
fun interface LockDiscoveryStarting {
    /**
     * As a fun interface, this can be given as a lambda that takes the three arguments and returns
     * a Boolean.
     */
    fun startLockDiscovery(
        notification: Notification,
        onDiscovered: Consumer<DiscoveredLock>,
        onDisappeared: Consumer<DiscoveredLock>
    ): Boolean
}

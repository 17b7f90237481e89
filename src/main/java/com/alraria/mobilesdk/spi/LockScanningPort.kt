package com.alraria.mobilesdk.spi

import android.app.Notification
import com.alraria.mobilesdk.model.LockModel

/**
 * A port for scanning for nearby BLE enabled locks.
 *
 * <div class="warning">The scanning feature of the SDK is battery intensive for every host device.</div>
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockScanningPort {
    /**
     * Asks the SDK to start scanning for reachable locks, as long as they are within BLE reach.
     *
     * @param notification: A notification that is displayed in the notification bar.
     */
    fun startScanning(
        notification: Notification,
        lockDiscoveredCallback: (LockModel) -> (Unit),
        lockDisappearedCallback: (LockModel) -> (Unit)
    )
}

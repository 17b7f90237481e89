/*
 * Declares clearing a cached scanned lock, keyed by its MAC address.
 */
package com.alraria.mobilesdk.spi

interface CachedScannedLockClearingPort {
    fun clearCachedScannedLock(macAddress: String)
}

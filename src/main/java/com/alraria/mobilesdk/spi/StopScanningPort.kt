package com.alraria.mobilesdk.spi

/**
 * A port for asking the SDK to stop scanning for nearby locks.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface StopScanningPort {
    /**
     * Asks the SDK to stop scanning for locks.
     */
    fun stopScanning()
}

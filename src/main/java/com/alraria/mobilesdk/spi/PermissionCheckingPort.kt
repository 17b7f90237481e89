package com.alraria.mobilesdk.spi

/**
 * A port for checking the required BLE permissions used for scanning and connecting.
 *
 * 1. Access location permission
 * 2. Scan for nearby devices permission
 * 3. Connect to paired device permission
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface PermissionCheckingPort {
    /**
     * Checks if all required BLE permissions have been granted.
     * @return true if all permissions are granted, false if any permission are refused.
     */
    fun hasBlePermission(): Boolean
}

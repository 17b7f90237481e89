package com.alraria.mobilesdk.spi

/**
 * Returns nothing, so callers cannot tell whether disconnecting and closing succeeded.
 */
interface GattClearingPort {
    /**
     * Disconnects and closes bluetoothGatt
     */
    fun clear()
}

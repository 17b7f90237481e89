/*
 * Declares one boolean setter controlling whether GATT is closed on handover.
 */
package com.alraria.mobilesdk.spi

interface CloseGattOnHandoverSettingPort {
    fun setCloseGattOnHandover(value: Boolean)
}

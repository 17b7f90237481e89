/*
 * Declares enabling firmware transfer for the lock at a MAC address, returning a String.
 */
package com.alraria.mobilesdk.spi

interface FirmwareEnableTransferPort {
    fun enable(macAddress: String): String
}

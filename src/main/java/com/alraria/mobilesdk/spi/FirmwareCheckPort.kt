/*
 * Declares a firmware check from key bytes and firmware and hardware versions, returning a String.
 */
package com.alraria.mobilesdk.spi

interface FirmwareCheckPort {
    fun check(publicKeyBytes: ByteArray, firmwareVersion: String, hardwareVersion: String): String
}

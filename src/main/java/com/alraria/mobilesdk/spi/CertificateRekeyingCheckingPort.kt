/*
 * Declares checking the rekeying capability of the lock at a MAC address.
 */
package com.alraria.mobilesdk.spi

interface CertificateRekeyingCheckingPort {
    fun checkRekeyingCapability(macAddress: String)
}

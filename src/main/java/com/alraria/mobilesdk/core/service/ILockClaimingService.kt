/*
 * Contract for claiming a lock identified by its MAC address.
 */
package com.alraria.mobilesdk.core.service

internal interface ILockClaimingService {
    fun claim(macAddress: String)
}

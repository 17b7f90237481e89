/*
 * Claims a lock by MAC address using the public key of the first system that the system fetching
 * port returns.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.spi.LockClaimingPort
import com.alraria.mobilesdk.spi.SystemFetchingPort

internal class LockClaimingService(
    private val systemFetching: SystemFetchingPort,
    private val lockClaiming: LockClaimingPort
) : ILockClaimingService {
    override fun claim(macAddress: String) {
        // first() throws NoSuchElementException when no systems come back, so the claiming port is
        // never called in that case.
        val publicKey = systemFetching.fetchSystems().first().publicKey
        lockClaiming.claim(macAddress, publicKey)
    }
}

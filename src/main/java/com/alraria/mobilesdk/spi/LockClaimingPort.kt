package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.PublicKey

/**
 * A port for claiming the specified lock.
 * The lock changes from unclaimed to the default configured claimed state.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockClaimingPort {
    /**
     * Claims the given unclaimed lock.
     * @param macAddress The mac address for the lock that is to be claimed.
     * @param publicKey The new public key to be associated to this mac address
     */
    fun claim(macAddress: String, publicKey: PublicKey)
}

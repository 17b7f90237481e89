package com.alraria.mobilesdk.spi

import java.util.UUID

/**
 * A port for retrieving LockId from a lock. Checking the lock state is not included.
 *
 * <b>Implementing classes for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockIdRetrievalPort {
    /**
     * Retrieves the lock ID of the specified lock.
     * @param publicKeyBytes the public key of the lock
     * @return Lock Id UUID
     */
    fun getLockIdByPublicKeyBytes(publicKeyBytes: ByteArray): UUID?
}

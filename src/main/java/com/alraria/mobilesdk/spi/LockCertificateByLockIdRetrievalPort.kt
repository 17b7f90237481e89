package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockCertificate
import java.util.UUID

/**
 * A port for retrieving a certificate from the SDK, given a lock id.
 * Certificates have previously been downloaded from Alraria backend for the specific lock.
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificateByLockIdRetrievalPort {
    /**
     * Returns the first lock certificate found in the SDK for the specific lock. Returns null if no certificate is found.
     * @param lockId The lock id for which to find a certificate.
     */
    fun load(lockId: UUID): LockCertificate?
}

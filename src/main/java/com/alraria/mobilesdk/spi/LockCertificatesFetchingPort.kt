package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockCertificate

/**
 * A port for fetching certificates from the backend.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificatesFetchingPort {
    /**
     * Returns all [LockCertificate] objects associated to the configured Api Key and System Id
     */
    fun fetch(): List<LockCertificate>
}

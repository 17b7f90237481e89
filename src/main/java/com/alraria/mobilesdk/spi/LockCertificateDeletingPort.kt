package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockCertificate

/**
 * A port for removing lock certificates from the SDK
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificateDeletingPort {
    /**
     * Remove a given [LockCertificate] from the DB
     * @param certificate Certificate to be deleted
     */
    fun delete(certificate: LockCertificate)
}

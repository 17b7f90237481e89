package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockCertificate

/**
 * A port for saving one or more lock certificates to the SDK
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificateSavingPort {
    /**
     * Saves the provided [LockCertificate]s to the SDK.
     *
     * @param certificates Certificates to be saved.
     */
    fun save(certificates: List<LockCertificate>)
}

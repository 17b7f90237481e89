package com.alraria.mobilesdk.spi

/**
 * A port for removing lock certificates from the SDK
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificatesDeletingPort {
    /**
     * Remove all saved [LockCertificate]s from the SDK
     */
    fun deleteAll()
}

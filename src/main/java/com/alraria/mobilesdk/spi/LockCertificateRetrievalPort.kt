package com.alraria.mobilesdk.spi

/**
 * A marker interface for retrieving a certificate from a lock.
 *
 * <b>Implementing classes for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificateRetrievalPort

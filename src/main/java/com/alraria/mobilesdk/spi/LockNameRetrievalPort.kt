package com.alraria.mobilesdk.spi

/**
 * A marker interface for retrieving Lock name over air.
 *
 * <b>Implementing classes for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockNameRetrievalPort

package com.alraria.mobilesdk.spi

/**
 * This is a mechanism to unregister receivers internally instead exposing Disposable in public APIs
 * or interfaces
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface ReceiverUnregistrationPort {

    /**
     * Lets callers release receivers without holding a Disposable themselves.
     */
    fun unregisterReceivers()
}

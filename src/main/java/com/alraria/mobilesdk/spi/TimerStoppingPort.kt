package com.alraria.mobilesdk.spi

/**
 * A marker interface for stopping timers.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface TimerStoppingPort

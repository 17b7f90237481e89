package com.alraria.mobilesdk.spi

/**
 * A marker interface for starting timers.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface TimerStartingPort

package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.SequenceModel

/**
 * A port for saving one or more sequence numbers to the SDK
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface SequenceReplacingPort {
    /**
     * Replace all stored sequence numbers
     *
     * @param sequences All the sequence numbers of all locks
     */
    fun replace(sequences: List<SequenceModel>)
}

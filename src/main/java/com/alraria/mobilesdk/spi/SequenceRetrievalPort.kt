package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.SequenceModel
import java.util.UUID

/**
 * A port for retrieving the sequence number of a given lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface SequenceRetrievalPort {
    /**
     * Nullable, so a lock without a sequence yields null that callers must handle.
     */
    fun load(lockId: UUID): SequenceModel?
}

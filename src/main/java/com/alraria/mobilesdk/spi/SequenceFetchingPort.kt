/*
 * Declares a port whose one method returns a list of sequence models.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.SequenceModel

interface SequenceFetchingPort {
    fun fetchSequences(): List<SequenceModel>
}

/*
 * Swaps the whole stored sequence set for a new list. Each model is mapped to an entity with a
 * string lock ID and a hex signature, then the table is cleared and refilled.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.SequenceDao
import com.alraria.mobilesdk.adapter.android.room.SequenceEntity
import com.alraria.mobilesdk.model.SequenceModel
import com.alraria.mobilesdk.spi.SequenceReplacingPort

import org.bouncycastle.util.encoders.Hex

/**
 * Replaces the Lock's Sequences stored in the DB, implicitly via the [SequenceDao].
 */
internal class SequenceReplacingAdapter(private val sequenceDao: SequenceDao) : SequenceReplacingPort {

    private fun mapModelToEntity(sequenceModel: SequenceModel): SequenceEntity {
        return SequenceEntity(
            lockId = sequenceModel.lockId.toString(),
            number = sequenceModel.number,
            signature = Hex.toHexString(sequenceModel.signature),
        )
    }

    /**
     * Serialises replace calls on this instance so that two replacements cannot interleave their
     * delete and insert steps.
     */
    @Synchronized
    override fun replace(sequences: List<SequenceModel>) {
        sequenceDao.deleteAll()
        sequenceDao.insert(sequences.map(::mapModelToEntity))
    }

}

/*
 * Loads the stored sequence for one lock and maps it back to a model, parsing the lock ID as a
 * UUID and hex-decoding the signature.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.SequenceDao
import com.alraria.mobilesdk.adapter.android.room.SequenceEntity
import com.alraria.mobilesdk.model.SequenceModel
import com.alraria.mobilesdk.spi.SequenceRetrievalPort

import java.util.UUID

import org.bouncycastle.util.encoders.Hex

/**
 * Loads cached Sequences from the DB, implicitly via the [SequenceDao].
 */
internal class SequenceRetrievalAdapter(private val sequenceDao: SequenceDao) : SequenceRetrievalPort {

    private fun mapEntityToModel(sequenceEntity: SequenceEntity): SequenceModel {
        return SequenceModel(
            lockId = UUID.fromString(sequenceEntity.lockId),
            number = sequenceEntity.number,
            signature = Hex.decode(sequenceEntity.signature),
        )
    }

    /**
     * A missing row gives null through the safe call, so the mapper only runs on an entity that
     * was found.
     */
    override fun load(lockId: UUID): SequenceModel? = sequenceDao.loadByLockId(lockId.toString())?.run(::mapEntityToModel)

}

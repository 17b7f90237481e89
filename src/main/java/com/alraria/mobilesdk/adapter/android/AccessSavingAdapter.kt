/*
 * Writes access grants as text rows, replacing whatever was stored before. UUIDs and date-times
 * become their string forms and key and delegation bytes become hex, which AccessRetrievalAdapter
 * parses back.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.AccessDao
import com.alraria.mobilesdk.adapter.android.room.AccessEntity
import com.alraria.mobilesdk.model.AccessModel
import com.alraria.mobilesdk.spi.AccessSavingPort
import org.bouncycastle.util.encoders.Hex

class AccessSavingAdapter(
    private val accessDao: AccessDao
) : AccessSavingPort {

    private fun mapModelToEntity(model: AccessModel): AccessEntity = AccessEntity(
        permissionId = model.permissionId.toString(),
        lockId = model.lockId.toString(),
        systemId = model.systemId.toString(),
        lockName = model.lockName,
        publicKey = Hex.toHexString(model.publicKey.encoded),
        delegation = Hex.toHexString(model.delegation.encoded),
        start = model.start.toString(),
        end = model.end.toString(),
        permissions = model.permissions.joinToString(",")
    )

    override fun replaceAccesses(accesses: List<AccessModel>) {
        // Clearing first means accesses missing from the new list are dropped rather than kept.
        accessDao.deleteAll()
        accessDao.insert(accesses.map(::mapModelToEntity))
    }
}

/*
 * Reads stored access grants and turns each text row back into an AccessModel: id columns are
 * parsed as UUIDs, delegation and public key are hex-decoded, and start and end are parsed as
 * offset date-times. Both lookups share this mapping, so one malformed row makes the whole call
 * throw.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.AccessDao
import com.alraria.mobilesdk.adapter.android.room.AccessEntity
import com.alraria.mobilesdk.model.AccessModel
import com.alraria.mobilesdk.model.Delegation
import com.alraria.mobilesdk.model.PublicKey
import com.alraria.mobilesdk.spi.AccessPublicKeyBytesRetrievalPort
import com.alraria.mobilesdk.spi.AccessRetrievalPort
import org.bouncycastle.util.encoders.Hex
import java.time.OffsetDateTime
import java.util.UUID

class AccessRetrievalAdapter(
    private val accessDao: AccessDao,
) : AccessRetrievalPort, AccessPublicKeyBytesRetrievalPort {

    private fun mapEntityToModel(entity: AccessEntity): AccessModel = AccessModel(
        lockId = UUID.fromString(entity.lockId),
        systemId = UUID.fromString(entity.systemId),
        lockName = entity.lockName,
        delegation = Delegation(Hex.decode(entity.delegation)),
        publicKey = PublicKey(Hex.decode(entity.publicKey)),
        start = OffsetDateTime.parse(entity.start),
        end = OffsetDateTime.parse(entity.end),
        permissionId = UUID.fromString(entity.permissionId),
        permissions = entity.permissions.split(",")
    )

    /**
     * The key is hex-encoded the same way AccessSavingAdapter writes the publicKey column, so the
     * DAO can match on that text.
     */
    override fun loadAccessesByPublicKeyBytes(publicKeyBytes: ByteArray): List<AccessModel> =
        accessDao.loadByPublicKeyBytes(Hex.toHexString(publicKeyBytes)).map(::mapEntityToModel)

    override fun loadAll(): List<AccessModel> = accessDao.loadAll().map(::mapEntityToModel)

}

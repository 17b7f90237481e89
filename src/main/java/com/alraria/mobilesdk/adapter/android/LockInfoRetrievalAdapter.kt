/*
 * Finds the cached lock ID for a public key by hex-encoding the key bytes for the DAO query and
 * parsing the returned string as a UUID.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.AccessDao
import com.alraria.mobilesdk.spi.LockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockNameRetrievalPort

import java.util.UUID

import org.bouncycastle.util.encoders.Hex

/**
 * Loads previously cached information about locks by querying the DB implicitly via the [AccessDao].
 */
internal class LockInfoRetrievalAdapter(private val accessDao: AccessDao) : LockNameRetrievalPort, LockIdRetrievalPort {

    override fun getLockIdByPublicKeyBytes(publicKeyBytes: ByteArray): UUID? {
        // The lookup only matches keys stored as the same lowercase hex text.
        val lockIdString = accessDao.getLockIdByPublicKeyBytes(Hex.toHexString(publicKeyBytes))
        return if (lockIdString != null) {
            UUID.fromString(lockIdString)
        } else {
            null
        }
    }

}

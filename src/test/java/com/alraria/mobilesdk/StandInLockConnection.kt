package com.alraria.mobilesdk

import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.SecureLockConnection
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibKeyRef
import standin.lock.StandInLock

/**
 * The secure link to a stand-in lock, in the place of the mobile keys' secure BLE session
 * (SeosSecureLockConnection, left out until the mobile-keys SDK is in the build): the client end
 * of the stand-in's in-process channel, for the client key given.
 */
class StandInLockConnection(
    override val lock: LockModel,
    standIn: StandInLock,
    client: SaltLibKeyRef
) : SecureLockConnection {
    private val channel = standIn.connect(client.pub())
    override val clientPublicKey: ByteArray = client.pub()
    override val hostPublicKey: ByteArray = standIn.publicKey()

    override fun write(vararg messages: ByteArray) = channel.write(false, *messages)

    override fun read(): ByteArray = channel.read()

    override fun close() = channel.close()
}

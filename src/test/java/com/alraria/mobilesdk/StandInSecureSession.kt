package com.alraria.mobilesdk

import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibKeyRef
import standin.lock.StandInLock

/**
 * The secure session the mobile keys open with a reader, in the place of their BLE session (their
 * MobileKeysApi, which opens it, is not in the build yet): the client end of the stand-in lock's
 * in-process channel, for the client key given.
 */
class StandInSecureSession(standIn: StandInLock, client: SaltLibKeyRef) : SeosSecureSession {
    private val channel = standIn.connect(client.pub())
    private val keys = object : SeosSecureSession.PublicKeyPair {
        override fun selfPublicKey(): ByteArray = client.pub()
        override fun otherPublicKey(): ByteArray = standIn.publicKey()
    }
    @Volatile private var open = true

    override fun getPublicKeys(): SeosSecureSession.PublicKeyPair = keys

    override fun isOpen() = open

    override fun read(timeoutMs: Long): ByteArray? = channel.read()

    override fun write(data: ByteArray) = channel.write(false, data)

    override fun close() {
        open = false
        channel.close()
    }
}

/*
 * Adapts a CommunicationChannel into a SeosSecureSession, using a SessionCodec bound to one
 * SessionHandle for all cryptographic work. Writes are encoded by the codec and then sent; reads
 * come from the channel and are decoded by the codec. Key and state queries go to the codec, while
 * close only closes the channel.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.securesession.SecureSessionException
import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession
import com.assaabloy.mobilekeys.communication.CommunicationChannel
import com.assaabloy.seos.access.util.SeosException

class ChannelSecureSession(
    private val codec: SessionCodec,
    private val handle: SessionHandle,
    private val channel: CommunicationChannel
) : SeosSecureSession {

    override fun close() = channel.close()

    override fun getPublicKeys(): SeosSecureSession.PublicKeyPair? {
        // When the codec returns null, no key pair is built and null is returned.
        val ka = codec.executeOperation(handle, SessionOperation.ResultEnvelope())
        if (ka != null) {
            return PublicKeyPairImpl(ka.selfPublicKey(), ka.otherPublicKey())
        }
        return null
    }

    class PublicKeyPairImpl(private val selfKey: ByteArray, private val otherKey: ByteArray) :
        SeosSecureSession.PublicKeyPair {
        override fun otherPublicKey(): ByteArray = otherKey
        override fun selfPublicKey(): ByteArray = selfKey
    }

    override fun isOpen(): Boolean {
        val s = codec.getState(handle)
        // A FAILED state raises an Error instead of returning false, and every other state except
        // CLOSED counts as open.
        if (s == SessionState3.FAILED) throw Error(StringCipher.decodeExtended("", (CipherSeed.seed() xor 0xFCF45AD3.toInt()).toChar(), (CipherMask.mask() xor 0xE5C6075).toChar(), (CipherSalt.salt() xor 0xB86ED7AE.toInt()).toChar()))
        return s != SessionState3.CLOSED
    }

    override fun read(op: Long): ByteArray? {
        // A null channel read returns null without calling the codec, and a SeosException is
        // rethrown as SecureSessionException with the same message.
        try {
            val inb = channel.read(op)
            return inb?.let { codec.executeOperation(handle, SessionOperation.EncryptedEnvelope(it)) }
        } catch (e: SeosException) {
            throw SecureSessionException(e.message)
        }
    }

    override fun write(data: ByteArray) {
        val wrapped = codec.executeOperation(handle, SessionOperation.PlainEnvelope(data))
        channel.write(wrapped as ByteArray?)
    }
}

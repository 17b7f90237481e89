/*
 * Adapts a SeosSecureSession to the SecureLockConnection interface and binds it to a lock and to
 * host and client public keys. A read that fails with SeosException, SecureSessionException or
 * IllegalStateException is logged and returns null. A write that fails with any of those same
 * exceptions rethrows it wrapped in ComException. Closing passes straight to the session.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.SecureLockConnection
import com.assaabloy.mobilekeys.api.securesession.SecureSessionException
import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession
import com.assaabloy.seos.access.util.SeosException
import com.assaabloy.stg.aadcp.thingrpc.common.ComException

class SeosSecureLockConnection(
    override val lock: LockModel,
    override val hostPublicKey: ByteArray,
    override val clientPublicKey: ByteArray,
    private val seosSecureSession: SeosSecureSession,
    private val logger: IMobileSdkLogger = MobileSdkLogger(SeosSecureLockConnection::class.java)
) :
    SecureLockConnection {

    override fun close() {
        seosSecureSession.close()
    }

    override fun read(): ByteArray? {
        return try {
            // The largest possible timeout value is passed, so the read can wait as long as the
            // session allows.
            seosSecureSession.read(Long.MAX_VALUE)
        } catch (e: SeosException) {
            logger.logError("Read failed", e)
            null
        } catch (e: SecureSessionException) {
            logger.logError("Read failed", e)
            null
        } catch (e: IllegalStateException) {
            logger.logError("Read failed", e)
            null
        }
    }

    override fun write(vararg messages: ByteArray) {
        try {
            // Messages go out in argument order, and an exception ends the loop, so later messages
            // are not sent while earlier ones stay sent.
            for (message in messages) {
                seosSecureSession.write(message)
            }
        } catch (e: SeosException) {
            throw ComException("Write failed", e)
        } catch (e: SecureSessionException) {
            throw ComException("Write failed", e)
        } catch (e: IllegalStateException) {
            throw ComException("Write failed", e)
        }
    }
}

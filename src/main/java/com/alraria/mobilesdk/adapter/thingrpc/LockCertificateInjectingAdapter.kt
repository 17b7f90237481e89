/*
 * Installs an issued certificate on a lock and turns the device's answer into a Success or Failed
 * result. A negative answer from the lock is returned as a value. Session, communication and
 * timeout errors are thrown as the port's injecting exception.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.InjectLockCertificateConversation
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.spi.LockCertificateInjectingPort
import com.alraria.mobilesdk.spi.exception.LockCertificateInjectingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

/**
 * A LockCertificateInjectingPort implementation based on ThingRPC.
 */
class LockCertificateInjectingAdapter(private val context: SessionContext) : LockCertificateInjectingPort {

    @Suppress("KDocMissingDocumentation")
    override fun inject(macAddress: String, certificate: IssuedCertificateModel): LockCertificateInjectingPort.Result {
        val session = context.get(macAddress)
        try {
            // Sends the encoded certificate, the serial number of the certificate it should match
            // and the signature. All three are read from the issued model.
            val result = InjectLockCertificateConversation(
                    certificate = certificate.certificate.encoded,
                    serialNumber = certificate.matchingCurrentCertificateSerialNumber.encoded,
                    signature = certificate.signature.encoded
            ).execute(session)

            // The lock may process the request yet refuse it. That case comes back as Failed
            // rather than as an exception.
            return if (result.success) {
                LockCertificateInjectingPort.Result.Success
            } else {
                LockCertificateInjectingPort.Result.Failed
            }
        } catch (e: SessionException) {
            // Every transport-level failure gets the same message, with the original kept as the
            // cause.
            throw LockCertificateInjectingException("Lock certificate injecting failed", e)
        } catch (e: ComException) {
            throw LockCertificateInjectingException("Lock certificate injecting failed", e)
        } catch (e: Timeout) {
            throw LockCertificateInjectingException("Lock certificate injecting failed", e)
        }
    }
}

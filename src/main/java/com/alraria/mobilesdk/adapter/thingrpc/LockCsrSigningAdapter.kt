/*
 * Asks a lock to produce a signed certificate signing request for a certificate awaiting one, and
 * returns the result as a model. The start, the result and every failure are logged. Session,
 * communication and timeout failures become the port's signing exception.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.SignLockCsrConversation
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.CsrModel
import com.alraria.mobilesdk.spi.LockCsrSigningPort
import com.alraria.mobilesdk.spi.exception.LockCsrSigningException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

/**
 * A LockCsrSigningPort implementation based on ThingRPC.
 */
class LockCsrSigningAdapter(
        private val context: SessionContext,
        private val logger: IMobileSdkLogger = MobileSdkLogger(LockCsrSigningAdapter::class.java)
) : LockCsrSigningPort {

    override fun createSignedCsr(macAddress: String, certificate: AwaitingCsrModel): CsrModel {
        // Logs the whole certificate model through its string form.
        logger.logInfo("Starting SignLockCsr conversation for certificate: $certificate")
        try {
            // Unlike the sibling adapters, the session lookup happens inside the try. Any of the
            // three caught exception types thrown while obtaining the session is therefore logged
            // and wrapped too.
            return SignLockCsrConversation(
                    certificateId = certificate.id,
                    certificateRequestDetails = certificate.certificateRequestDetails.encoded,
                    serialNumber = certificate.matchingCurrentCertificateSerialNumber.encoded,
                    signature = certificate.signature.encoded
            ).execute(context.get(macAddress)).also {
                // Logs the returned model and passes it on unchanged as the method's result.
                logger.logInfo("Finished SignLockCsr conversation for certificate: $certificate with csrResult: $it")
        }
        } catch (e: SessionException) {
            // Each failure is logged before being wrapped, so the cause is recorded even if the
            // caller discards the exception.
            logger.logError("Lock CSR signing failed", e)
            throw LockCsrSigningException("Lock CSR signing failed", e)
        } catch (e: ComException) {
            logger.logError("Lock CSR signing failed", e)
            throw LockCsrSigningException("Lock CSR signing failed", e)
        } catch (e: Timeout) {
            logger.logError("Lock CSR signing failed", e)
            throw LockCsrSigningException("Lock CSR signing failed", e)
        }
    }

}

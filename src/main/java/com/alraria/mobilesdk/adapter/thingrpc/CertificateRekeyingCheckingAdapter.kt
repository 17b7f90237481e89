/*
 * Checks whether a lock can be rekeyed by attempting to fetch its certificate information over the
 * session. Success is signalled by returning normally. Every caught failure is logged and rethrown
 * as a port exception. An unknown-session error is mapped to "not supported", and every other
 * failure is mapped to a generic checking failure.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.CertificateInfoFetchingConversation
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.CertificateRekeyingCheckingPort
import com.alraria.mobilesdk.spi.exception.RekeyingCheckingException
import com.alraria.mobilesdk.spi.exception.RekeyingNotSupportedException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException
import com.assaabloy.stg.android.aadcp.error.UnknownSessionError

/**
 * A CertificateRekeyingCheckingPort implementation based on ThingRPC.
 */
class CertificateRekeyingCheckingAdapter(
        private val context: SessionContext,
        private val logger: IMobileSdkLogger = MobileSdkLogger(CertificateRekeyingCheckingAdapter::class.java)
) : CertificateRekeyingCheckingPort {

    override fun checkRekeyingCapability(macAddress: String) {
        // The session lookup sits outside the try, so anything it throws escapes unwrapped and
        // before the start message is logged.
        val session = context.get(macAddress)
        logger.logInfo("Starting checking rekeying capability for lock address: $macAddress")

        try {
            // The fetched certificate information is discarded; only whether the conversation
            // completes matters.
            CertificateInfoFetchingConversation().execute(session)
            logger.logInfo("Finished checking rekeying capability for lock address: $macAddress")
        } catch (e: SessionException) {
            logger.logError("Rekeying checking failed", e)
            // The session error type decides which exception the caller sees. Callers can
            // therefore tell a lock lacking the capability apart from a check that merely failed.
            if (e.errorType is UnknownSessionError) {
                // An unknown session error is reported as missing rekeying support
                throw RekeyingNotSupportedException("Lock firmware does not support rekeying", e)
            } else {
                throw RekeyingCheckingException("Rekeying checking failed", e)
            }
        } catch (e: ComException) {
            // Communication and timeout failures are always reported as checking failures, never
            // as missing support.
            logger.logError("Rekeying checking failed", e)
            throw RekeyingCheckingException("Rekeying checking failed", e)
        } catch (e: Timeout) {
            logger.logError("Rekeying checking failed", e)
            throw RekeyingCheckingException("Rekeying checking failed", e)
        }
    }
}

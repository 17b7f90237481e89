/*
 * Requests a certificate for a lock and hands it to the caller once issued. Because
 * issueCertificate returns nothing, progress is reported only through events and the callback. The
 * flow checks rekeying capability, sends REQUESTING, logs in with the delegations, has the lock
 * sign a CSR, submits it for issuing, and then polls for the result. Each expected failure is
 * caught and mapped to a state event. An issuing failure instead stores the signed CSR, starts a
 * background upload and sends REQUEST_QUEUED.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.CsrModel
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.LockCertificateStateEvent
import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.spi.CertificateIssuingPort
import com.alraria.mobilesdk.spi.CertificateRekeyingCheckingPort
import com.alraria.mobilesdk.spi.CsrSavingPort
import com.alraria.mobilesdk.spi.CsrUploadingPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockCsrSigningPort
import com.alraria.mobilesdk.spi.LockLoginPort
import com.alraria.mobilesdk.spi.exception.CertificateIssuingException
import com.alraria.mobilesdk.spi.exception.LockCsrSigningException
import com.alraria.mobilesdk.spi.exception.LockLoginException
import com.alraria.mobilesdk.spi.exception.RekeyingCheckingException
import com.alraria.mobilesdk.spi.exception.RekeyingNotSupportedException
import java.util.UUID

internal class CertificateIssuingService(
    private val lockLogin: LockLoginPort,
    private val lockCsrSigning: LockCsrSigningPort,
    private val certificateIssuing: CertificateIssuingPort,
    private val lockCsrSaving: CsrSavingPort,
    private val certificateFetching: ICertificatePollingService,
    private val rekeyingChecking: CertificateRekeyingCheckingPort,
    private val csrUploading: CsrUploadingPort,
    private val eventSending: EventSendingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(CertificateIssuingService::class.java)
) : ICertificateIssuingService {

    override fun issueCertificate(
        lock: LockModel,
        lockId: UUID,
        certificate: AwaitingCsrModel,
        onCertificateIssued: (LockModel, IssuedCertificateModel) -> Unit
    ) {
        /* -in case of issuing exception after successfully retrieved signed CSR, saving it to db for later request-
        -in case of exception before successfully retrieved signed CSR, it is not saved-
        */
        lateinit var csr: CsrModel

        try {
            logger.logInfo("Starting certificate issuing for lock id: $lockId,  lock address: ${lock.address} and certificate: $certificate")

            // This check runs before REQUESTING is sent, so a lock that fails it produces FAILED
            // or REKEYING_NOT_SUPPORTED with no preceding REQUESTING event.
            rekeyingChecking.checkRekeyingCapability(lock.address)
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.REQUESTING))

            lockLogin.login(
                macAddress = lock.address,
                delegations = certificate.delegations.map { it.delegation }
            ) { }

            // Assigns the lateinit csr that the CertificateIssuingException handler below reads.
            csr = lockCsrSigning.createSignedCsr(lock.address, certificate);
            // A CertificateIssuingException thrown from here routes to the queued path rather than
            // to FAILED.
            certificateIssuing.issue(csr)

            // certificate.id is used as the certificateId, the same id the background upload gets on the
            // queued path. onCertificateIssued is only reached through this poller.
            certificateFetching.pollCertificate(
                certificateId = certificate.id,
                lock = lock,
                onCertificateFetched = onCertificateIssued
            )
            // Reached only when every step above completed without a caught exception.
            logger.logInfo("Finished certificate issuing for lock id: $lockId,  lock address: ${lock.address} and certificate: $certificate")
        } catch (e: LockLoginException) {
            logger.logError("Certificate issuing failed ", e)
            // Login failures occur after REQUESTING was sent, so listeners see REQUESTING followed
            // by FAILED.
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.FAILED))
        } catch (e: LockCsrSigningException) {
            logger.logError("Certificate issuing failed ", e)
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.FAILED))
        } catch (e: CertificateIssuingException) {
            logger.logError("Certificate issuing failed, saving signed Csr to db", e)
            // Saving comes before startBackgroundProcess, which receives only certificate.id and
            // not the CSR itself.
            lockCsrSaving.save(csr)
            csrUploading.startBackgroundProcess(certificate.id)
            // Sends REQUEST_QUEUED instead of FAILED, and onCertificateIssued is not invoked from
            // this method on this path.
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.REQUEST_QUEUED))
        } catch (e: RekeyingCheckingException) {
            logger.logError("Certificate issuing failed ", e)
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.FAILED))
        } catch (e: RekeyingNotSupportedException) {
            logger.logError("Certificate issuing failed ", e)
            // Only this exception maps to the distinct REKEYING_NOT_SUPPORTED event; exception
            // types not listed here escape to the caller with no event sent.
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.REKEYING_NOT_SUPPORTED))
        }
    }
}

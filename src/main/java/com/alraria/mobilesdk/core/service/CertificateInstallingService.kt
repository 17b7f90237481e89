/*
 * Installs an issued certificate onto a lock identified by MAC address and reports progress
 * through lock-certificate state events. install sends INSTALLING, logs in to the lock with the
 * certificate's delegations, clears the cached scan of that lock, then injects the certificate. A
 * Failed injection result sends FAILED, logs, and deletes the certificate before returning
 * Failure. A login or injection exception also sends FAILED and returns Failure, but leaves the
 * certificate in place.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.LockCertificateStateEvent
import com.alraria.mobilesdk.spi.CachedScannedLockClearingPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockCertificateDeletingPort
import com.alraria.mobilesdk.spi.LockCertificateInjectingPort
import com.alraria.mobilesdk.spi.LockLoginPort
import com.alraria.mobilesdk.spi.exception.LockCertificateInjectingException
import com.alraria.mobilesdk.spi.exception.LockLoginException
import com.alraria.mobilesdk.core.service.ICertificateInstallingService.Result

internal class CertificateInstallingService(
    private val lockLogin: LockLoginPort,
    private val lockCertificateInjecting: LockCertificateInjectingPort,
    private val lockCertificateDeleting: LockCertificateDeletingPort,
    private val eventSending: EventSendingPort,
    private val cachedScannedLockClearing: CachedScannedLockClearingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(CertificateInstallingService::class.java)
) : ICertificateInstallingService {

    override fun install(macAddress: String, certificate: IssuedCertificateModel): Result {
        eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.INSTALLING))
        try {
            lockLogin.login(
                macAddress = macAddress,
                delegations = certificate.delegations.map { it.delegation }
            ) { }

            // Clearing happens only after login succeeds, so a failed login leaves the cached scan
            // of the lock untouched.
            cachedScannedLockClearing.clearCachedScannedLock(macAddress)

            val injectionResult = lockCertificateInjecting.inject(macAddress, certificate)
            return when (injectionResult) {
                LockCertificateInjectingPort.Result.Failed -> {
                    eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.FAILED))
                    logger.logError("Certificate installing failed")
                    // Deletion happens only on this returned Failed result, never in the exception
                    // branches below.
                    lockCertificateDeleting.delete(certificate)
                    Result.Failure
                }

                // No event is sent for success; the caller learns of it only from the returned
                // value.
                LockCertificateInjectingPort.Result.Success -> Result.Success
            }
        } catch (e: LockLoginException) {
            // Exceptions of any other type are not caught here and propagate to the caller without
            // a FAILED event.
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.FAILED))
            logger.logError("Certificate installing failed", e)
            return Result.Failure
        } catch (e: LockCertificateInjectingException) {
            eventSending.sendEvent(EventModel.LockCertificate(event = LockCertificateStateEvent.FAILED))
            logger.logError("Certificate installing failed", e)
            return Result.Failure
        }
    }
}

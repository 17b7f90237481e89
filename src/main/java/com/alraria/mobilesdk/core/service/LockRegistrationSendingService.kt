/*
 * Sends lock registrations stored locally to the registration port and removes them from the store
 * once they need no further sending. handleUnsentLockRegistrations loads all stored registrations
 * and, if there are any, passes them to sendRegistrations. That method registers each one with its
 * operational and manufacturing certificates.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.InstalledCertificatesModel
import com.alraria.mobilesdk.model.LockRegistrationModel
import com.alraria.mobilesdk.spi.LockRegistrationDeletingPort
import com.alraria.mobilesdk.spi.LockRegistrationPort
import com.alraria.mobilesdk.spi.LockRegistrationRetrievalPort
import com.alraria.mobilesdk.spi.exception.InternalException
import com.alraria.mobilesdk.spi.exception.InvalidRequestException

class LockRegistrationSendingService(
    private val lockRegistrationRetrieval: LockRegistrationRetrievalPort,
    private val lockRegistrationDeleting: LockRegistrationDeletingPort,
    private val lockRegistration: LockRegistrationPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockRegistrationSendingService::class.java)
) {
    private fun retrieveRegistrations(): List<LockRegistrationModel> {
        return lockRegistrationRetrieval.loadAll()
    }

    private fun sendRegistrations(lockRegistrations: List<LockRegistrationModel>) {
        // Any exception other than the two caught below, whether from register or delete, ends the
        // loop and leaves the remaining registrations stored.
        for(lockRegistration in lockRegistrations) {
            try {
                this.lockRegistration.register(
                    lockRegistration.lockId,
                    lockRegistration.systemId,
                    InstalledCertificatesModel(
                        lockRegistration.operationalCertificate,
                        lockRegistration.manufacturingCertificate
                    )
                )

                // A registration is deleted both after success and after an
                // InvalidRequestException. Only an InternalException leaves it stored for a later
                // call of handleUnsentLockRegistrations.
                lockRegistrationDeleting.delete(lockRegistration.lockId)
            }
            catch(error: InvalidRequestException) {
                logger.logError("Lock cannot be registered", error)
                lockRegistrationDeleting.delete(lockRegistration.lockId)
            }
            catch(error: InternalException) {
                // The registration is kept, so it can be sent again later
                logger.logDebug("Registration Failed. Try again later", error)
            }
        }
    }

    fun handleUnsentLockRegistrations() {
        val lockRegistrations = retrieveRegistrations()
        if(lockRegistrations.isNotEmpty())
            sendRegistrations(lockRegistrations)
    }
}

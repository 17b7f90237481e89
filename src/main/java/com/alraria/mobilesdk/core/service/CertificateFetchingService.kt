/*
 * Replaces the stored lock certificates with a freshly fetched set: fetch first, then delete all
 * stored ones, then save the new list.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.LockCertificateSavingPort
import com.alraria.mobilesdk.spi.LockCertificatesDeletingPort
import com.alraria.mobilesdk.spi.LockCertificatesFetchingPort
import com.alraria.mobilesdk.spi.exception.LockCertificatesFetchingException

class CertificateFetchingService(
    private val lockCertificatesFetching: LockCertificatesFetchingPort,
    private val lockCertificateSaving: LockCertificateSavingPort,
    private val lockCertificatesDeleting: LockCertificatesDeletingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(CertificateFetchingService::class.java)
): ICertificateFetchingService {
    override fun fetchCertificates() {
        try {
            logger.logInfo("Fetching certificates")
            val certificates = lockCertificatesFetching.fetch()
            logger.logInfo("Fetched certificates $certificates")
            // Deleting only after fetch has returned means a LockCertificatesFetchingException
            // from fetch leaves the existing certificates in place. Exceptions of other types are
            // not caught and reach the caller.
            lockCertificatesDeleting.deleteAll()
            lockCertificateSaving.save(certificates)
        } catch (e: LockCertificatesFetchingException) {
            logger.logError("Certificate fetching failed", e)
        }
    }
}

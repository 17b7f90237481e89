/*
 * Polls a lock certificate by id on a background coroutine until it is issued, then replaces the
 * saved accesses and passes the lock and issued certificate to the caller's callback.
 * pollCertificate launches the loop and returns at once. Each attempt calls the fetching port, and
 * shouldRetry decides whether a still-issuing certificate gets another attempt after a fixed
 * delay. Any other result, running out of attempts, or either caught port exception ends with a
 * FAILED lock certificate event instead of the callback.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.IssuingCertificateModel
import com.alraria.mobilesdk.model.LockCertificateStateEvent
import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.spi.AccessFetchingPort
import com.alraria.mobilesdk.spi.AccessSavingPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockCertificateFetchingPort
import com.alraria.mobilesdk.spi.exception.AccessFetchingException
import com.alraria.mobilesdk.spi.exception.LockCertificateFetchingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID

internal class CertificatePollingService(
    private val lockCertificateFetching: LockCertificateFetchingPort,
    private val eventSending: EventSendingPort,
    private val accessFetching: AccessFetchingPort,
    private val accessSaving: AccessSavingPort,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    private val logger: IMobileSdkLogger = MobileSdkLogger(CertificatePollingService::class.java)
) : ICertificatePollingService {

    companion object {
        /**
         * Pause in milliseconds before the first fetch and between later fetches.
         */
        private const val POLL_DELAY = 2000L
        private const val MAX_RETRIES = 5
    }

    override fun pollCertificate(
        certificateId: UUID,
        lock: LockModel,
        onCertificateFetched: ((LockModel, IssuedCertificateModel) -> Unit)
    ) {
        // The loop runs on the injected scope, which defaults to Dispatchers.IO, so the caller is
        // not blocked and the callback runs on this coroutine.
        coroutineScope.launch {
            try {
                logger.logInfo("Starting polling for certificate for lock address: ${lock.address} and certificate: $certificateId")
                var attempts = 1
                delay(POLL_DELAY)
                while (true) {
                    val fetchedIssuedCertificateResult = lockCertificateFetching.fetch(certificateId)
                    if (fetchedIssuedCertificateResult is LockCertificateFetchingPort.Result.Success && fetchedIssuedCertificateResult.certificate is IssuedCertificateModel) {
                        val accesses = accessFetching.fetch()
                        accessSaving.replaceAccesses(accesses)
                        // The callback runs only after the accesses are replaced, so an
                        // AccessFetchingException skips it and sends FAILED instead.
                        onCertificateFetched(lock, fetchedIssuedCertificateResult.certificate)
                        return@launch
                    }
                    // The count rises before the check, so with MAX_RETRIES at 5 there are at most
                    // five fetches: after the fifth, attempts is 6 and shouldRetry returns false.
                    attempts++
                    if (!shouldRetry(fetchedIssuedCertificateResult, attempts)) {
                        logger.logInfo("Finished polling for certificate for lock address: ${lock.address} and certificate: $certificateId")
                        eventSending.sendEvent(EventModel.LockCertificate(LockCertificateStateEvent.FAILED))
                        break
                    }
                    delay(POLL_DELAY)
                }
            } catch (e: LockCertificateFetchingException) {
                logger.logError("Certificate polling failed", e)
                eventSending.sendEvent(EventModel.LockCertificate(LockCertificateStateEvent.FAILED))
            } catch (e: AccessFetchingException) {
                logger.logError("Certificate polling failed", e)
                eventSending.sendEvent(EventModel.LockCertificate(LockCertificateStateEvent.FAILED))
            }
        }
    }

    /**
     * A retry happens only while the certificate is still issuing; a failure result or any other
     * certificate type stops polling whatever the count.
     */
    private fun shouldRetry(result: LockCertificateFetchingPort.Result, currentAttemptCount: Int): Boolean {
        return currentAttemptCount <= MAX_RETRIES &&
                result is LockCertificateFetchingPort.Result.Success && result.certificate is IssuingCertificateModel
    }
}

/*
 * Claims a connected lock and logs into it. It reads the certificates installed on the lock,
 * claims it, saves a local registration record, registers the lock through the registration port
 * and then deletes that record. It then loads the accesses matching the lock's public key, keeps
 * up to three currently valid ones, logs in with them and reports the lock as a DiscoveredLock. An
 * InternalException before the callback yields ClaimingFailed.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.LockClaiming
import com.alraria.mobilesdk.api.model.CertificateState
import com.alraria.mobilesdk.api.model.ClaimableLock
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.api.model.DiscoveredLock
import com.alraria.mobilesdk.core.service.ILockClaimingService
import com.alraria.mobilesdk.core.service.ILockLoginService
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AccessModel
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.spi.AccessPublicKeyBytesRetrievalPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.InstalledCertificateFetchingPort
import com.alraria.mobilesdk.spi.LockRegistrationDeletingPort
import com.alraria.mobilesdk.spi.LockRegistrationPort
import com.alraria.mobilesdk.spi.LockRegistrationSavingPort
import com.alraria.mobilesdk.spi.exception.InternalException
import java.time.OffsetDateTime

internal class LockClaimingUseCase(
    private val installedCertificateFetching: InstalledCertificateFetchingPort,
    private val lockClaiming: ILockClaimingService,
    private val lockRegistration: LockRegistrationPort,
    private val lockRegistrationSaving: LockRegistrationSavingPort,
    private val lockRegistrationDeleting: LockRegistrationDeletingPort,
    private val lockLogin: ILockLoginService,
    private val eventSending: EventSendingPort,
    private val accessRetrieval: AccessPublicKeyBytesRetrievalPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockClaimingUseCase::class.java)
) : LockClaiming {

    override fun claimLock(connectedLock: ConnectedLock, claimableLock: ClaimableLock, callback: Consumer<LockClaiming.Result>) {
        try {
            logger.logInfo("Claiming lock $connectedLock using $claimableLock")
            // Read before the claim call. The same result feeds both the saved registration and
            // the port registration below.
            val installedCertificates = installedCertificateFetching.fetchInstalledCertificates(connectedLock.address)
            lockClaiming.claim(connectedLock.address)
            lockRegistrationSaving.saveLockRegistration(
                claimableLock.lockId,
                claimableLock.systemId,
                installedCertificates.manufacturingCertificate,
                installedCertificates.operationalCertificate
            )
            logger.logInfo("Registering lock $claimableLock using certificates $installedCertificates")
            lockRegistration.register(claimableLock.lockId, claimableLock.systemId, installedCertificates)
            // Reached only when register returns normally. If register throws InternalException,
            // the saved registration for this lock id is not deleted here.
            lockRegistrationDeleting.delete(claimableLock.lockId)
            val accesses = accessRetrieval.loadAccessesByPublicKeyBytes(connectedLock.publicKeyBytes)
            // The filter checks validity against the current time, and take(3) caps the list only
            // after filtering. For example, with five accesses of which four are valid, the first
            // three valid ones in load order are kept.
            val validAccesses = accesses
                .filter { accessModel -> accessModel.isValidAccessTime(OffsetDateTime.now()) }
                .take(3)
            lockLogin.login(connectedLock.address, validAccesses)
            // The lock name comes from the first kept access. With no valid accesses the list is
            // empty and lockName is null.
            val lockName = validAccesses.getOrNull(0)?.lockName
            // Every claimed lock gets true as the third argument and UP_TO_DATE as its certificate
            // state.
            val claimedLock = DiscoveredLock(
                connectedLock.address,
                lockName,
                true,
                connectedLock.publicKeyBytes,
                validAccesses.map(AccessModel::toAccess),
                CertificateState.UP_TO_DATE
            )
            logger.logDebug("Claimed lock $connectedLock using $claimableLock")
            // The callback fires before the event is sent. An InternalException from sendEvent
            // is logged and does not change the result already given to the callback.
            callback.accept(LockClaiming.Result.LockClaimed(claimedLock))
            try {
                eventSending.sendEvent(EventModel.LockRegisteredEvent(claimableLock.lockId, connectedLock.address))
            } catch (e: InternalException) {
                logger.logError("Sending lock registered event for $connectedLock failed", e)
            }
        } catch (e: InternalException) {
            logger.logError("Claiming lock $connectedLock failed", e)
            // An InternalException from the steps before the callback ends here, so no registered
            // event is sent for a failed claim.
            callback.accept(LockClaiming.Result.ClaimingFailed)
        }
    }
}

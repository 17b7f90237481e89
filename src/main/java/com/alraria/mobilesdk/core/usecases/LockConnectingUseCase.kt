/*
 * Connects to a discovered lock, opens a session, logs in with the lock's currently valid
 * accesses, and reports each outcome through the caller's callback. After a fresh connection it
 * looks up the stored certificate state for the lock's id and then issues, polls for or reinstalls
 * a certificate as that state requires. A successful install sends a rebooting event, and a
 * coroutine then scans for the lock and connects again, sending rebooted or rebooting-failed
 * events. One connectToLock call can therefore invoke its callback more than once: once from the
 * first login and again after the reconnect. A login failure closes the session, unregisters
 * receivers and drops the secure connection.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.LockConnecting
import com.alraria.mobilesdk.api.model.BatteryLevel
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.api.model.DiscoveredLock
import com.alraria.mobilesdk.api.model.LockState
import com.alraria.mobilesdk.core.service.ICertificateInstallingService
import com.alraria.mobilesdk.core.service.ICertificateIssuingService
import com.alraria.mobilesdk.core.service.ICertificatePollingService
import com.alraria.mobilesdk.core.service.ILockConnectingService
import com.alraria.mobilesdk.core.service.ILockLoginService
import com.alraria.mobilesdk.core.service.ILockScanningService
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AccessModel
import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.IssuingCertificateModel
import com.alraria.mobilesdk.model.LockCertificate
import com.alraria.mobilesdk.model.LockCertificateStateEvent
import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.SecureLockConnection
import com.alraria.mobilesdk.spi.AccessPublicKeyBytesRetrievalPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockCertificateByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockInfoFetchingPort
import com.alraria.mobilesdk.spi.LockSessionClosingPort
import com.alraria.mobilesdk.spi.LockSessionPort
import com.alraria.mobilesdk.spi.ReceiverUnregistrationPort
import com.alraria.mobilesdk.spi.exception.LockLoginException

import java.time.OffsetDateTime
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The injected coroutineScope runs the post-install scan and receiver unregistration off the
 * caller's thread; it defaults to the IO dispatcher.
 */
internal class LockConnectingUseCase(
    private val lockConnectingService: ILockConnectingService,
    private val accessRetrieval: AccessPublicKeyBytesRetrievalPort,
    private val lockSession: LockSessionPort,
    private val lockSessionClosing: LockSessionClosingPort,
    private val receiverUnregistration: ReceiverUnregistrationPort,
    private val lockLoginService: ILockLoginService,
    private val lockInfo: LockInfoFetchingPort,
    private val lockIdRetrieval: LockIdRetrievalPort,
    private val lockCertificateByLockIdRetrieval: LockCertificateByLockIdRetrievalPort,
    private val certificateIssuingService: ICertificateIssuingService,
    private val certificateFetchingService: ICertificatePollingService,
    private val certificateInstallingService: ICertificateInstallingService,
    private val lockScanningService: ILockScanningService,
    private val eventSending: EventSendingPort,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockConnectingUseCase::class.java),
) : LockConnecting {
    /**
     * The second LockModel argument is the discovered lock's isClaimed flag, which later methods
     * destructure as isProvisioned.
     */
    override fun connectToLock(
        discoveredLock: DiscoveredLock, callback: Consumer<LockConnecting.Result>
    ) {
        logger.logInfo("Connecting to lock $discoveredLock")
        val lock = LockModel(
            discoveredLock.address,
            discoveredLock.isClaimed,
            discoveredLock.publicKeyBytes
        )

        // Resolved once before connecting and captured by the callback; a null id means no
        // certificate rekeying and no connection event for this lock.
        val lockId = lockIdRetrieval.getLockIdByPublicKeyBytes(lock.publicKeyBytes)

        lockConnectingService.connect(lock) { result ->
            when (result) {
                is ILockConnectingService.Result.LockAlreadyConnected -> {
                    // An already connected lock gets no new session, no login and no rekeying;
                    // only fresh lock info is fetched for the result.
                    val connectedLock = createConnectedLock(lock)
                    logger.logInfo("Already connected to lock $connectedLock")

                    callback.accept(LockConnecting.Result.LockConnected(connectedLock))
                }

                is ILockConnectingService.Result.LockConnected -> {
                    // Login runs, and its result reaches the callback, before rekeying starts;
                    // rekeying starts when this call returns, whether login succeeded or failed.
                    openSessionAndLogin(lockId, lock, result.secureLockConnection, callback)

                    lockId?.let { lockId ->
                        handleCertificateRekeying(lockId, lock, callback)
                    }
                }

                is ILockConnectingService.Result.LockDisconnected -> {
                    callback.accept(LockConnecting.Result.LockDisconnected)

                    logger.logInfo("Disconnected from lock $discoveredLock", result.cause)
                }

                is ILockConnectingService.Result.LockConnectionFailed -> {
                    callback.accept(LockConnecting.Result.LockConnectingFailed)

                    logger.logError("Connecting to lock $discoveredLock failed", result.cause)
                }

                else -> {}
            }
        }
    }

    /**
     * Chooses one path by the stored certificate's type; any other state, including a null load,
     * does nothing.
     */
    private fun handleCertificateRekeying(
        lockId: UUID,
        lock: LockModel,
        callback: Consumer<LockConnecting.Result>
    ) {
        val lockCertificate = lockCertificateByLockIdRetrieval.load(lockId)
        when {
            lockCertificate is AwaitingCsrModel -> {
                logger.logInfo("Issuing certificate $lockCertificate for lock ${lock.address}")
                // The issued certificate arrives through the lambda, which installs it and starts
                // the reconnect.
                certificateIssuingService.issueCertificate(lock, lockId, lockCertificate) { l, c ->
                    installAndReconnect(callback, lockId, l, c)
                }
                logger.logInfo("Issued certificate $lockCertificate for lock ${lock.address}")
            }

            lockCertificate is IssuingCertificateModel -> {
                logger.logInfo("Polling issued certificate with id ${lockCertificate.id} for lock ${lock.address}")
                // The lambda's lock parameter shadows the outer one, so the install and reconnect
                // use the lock that the polling service supplies.
                certificateFetchingService.pollCertificate(
                    lockCertificate.id,
                    lock
                ) { lock, c ->
                    installAndReconnect(callback, lockId, lock, c)
                }
            }

            lockCertificate is IssuedCertificateModel -> {
                // Only the first four bytes of the encoded key are compared, and contentEquals
                // also requires equal length; for example, a lock whose publicKeyBytes hold those
                // same four bytes matches and nothing is reinstalled.
                val lockPublicKeyBytes = lockCertificate.publicKey.encoded.take(4).toByteArray()

                // Reinstall when the lock does not yet carry the issued certificate's key
                if (!lock.publicKeyBytes.contentEquals(lockPublicKeyBytes)) {
                    installAndReconnect(callback, lockId, lock, lockCertificate)
                }
            }
        }
    }

    /**
     * Installation is called synchronously; any result other than Success ends here after the
     * first log line, with no event and no callback.
     */
    private fun installAndReconnect(
        callback: Consumer<LockConnecting.Result>,
        lockId: UUID,
        lock: LockModel,
        c: IssuedCertificateModel
    ) {
        logger.logInfo("Installing certificate $c to lock ${lock.address}")
        val installingResult = certificateInstallingService.install(lock.address, c)
        if (installingResult == ICertificateInstallingService.Result.Success) {
            logger.logInfo("Installed certificate $c to lock ${lock.address}")

            // This event carries only the state, without lock id or address, unlike the events
            // sent after the reconnect.
            eventSending.sendEvent(
                EventModel.LockCertificate(
                    LockCertificateStateEvent.LOCK_REBOOTING
                )
            )

            // The scan runs in the coroutine, so this method returns before the lock is found or
            // reconnected.
            coroutineScope.launch {
                logger.logInfo("Scanning for lock ${lock.address}")

                when (val scanResult = lockScanningService.scan(lock)) {
                    is ILockScanningService.Result.LockFound -> {
                        logger.logInfo("Found lock ${lock.address}")
                        // The scanned LockModel, not the one passed in, is used for the reconnect,
                        // so its address and key bytes come from the scan.
                        connectToScannedLock(scanResult.lock, callback, lockId)
                    }

                    ILockScanningService.Result.LockNotFound -> {
                        logger.logWarning("No lock ${lock.address} found")
                        eventSending.sendEvent(
                            EventModel.LockCertificate(
                                LockCertificateStateEvent.LOCK_REBOOTING_FAILED
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Same result handling as connectToLock, plus reboot events, but it does no rekeying
     * afterwards, so an install leads to at most one reconnect. A disconnect here sends no event.
     */
    private fun connectToScannedLock(
        lock: LockModel, callback: Consumer<LockConnecting.Result>, lockId: UUID
    ) {
        logger.logInfo("Connecting to lock ${lock.address}")
        lockConnectingService.connect(lock) { result ->
            when (result) {
                is ILockConnectingService.Result.LockAlreadyConnected -> {
                    val connectedLock = createConnectedLock(lock)
                    logger.logInfo("Already connected to lock $connectedLock")

                    callback.accept(LockConnecting.Result.LockConnected(connectedLock))

                    eventSending.sendEvent(
                        EventModel.LockCertificate(
                            LockCertificateStateEvent.LOCK_REBOOTED, lockId, lock.address
                        )
                    )
                }

                is ILockConnectingService.Result.LockConnected -> {
                    // LOCK_REBOOTED is sent even when login fails, because openSessionAndLogin
                    // catches the login exception itself.
                    openSessionAndLogin(lockId, lock, result.secureLockConnection, callback)

                    eventSending.sendEvent(
                        EventModel.LockCertificate(
                            LockCertificateStateEvent.LOCK_REBOOTED, lockId, lock.address
                        )
                    )
                }

                is ILockConnectingService.Result.LockDisconnected -> {
                    callback.accept(LockConnecting.Result.LockDisconnected)

                    logger.logInfo("Disconnected from lock ${lock.address}", result.cause)
                }

                is ILockConnectingService.Result.LockConnectionFailed -> {
                    callback.accept(LockConnecting.Result.LockConnectingFailed)

                    eventSending.sendEvent(
                        EventModel.LockCertificate(
                            LockCertificateStateEvent.LOCK_REBOOTING_FAILED,
                            lockId,
                            lock.address
                        )
                    )

                    logger.logError("Connecting to lock ${lock.address} failed", result.cause)
                }

                else -> {}
            }
        }
    }

    /**
     * The session must be open before login. Only LockLoginException is caught; any other
     * exception propagates to the connecting service's callback.
     */
    private fun openSessionAndLogin(
        lockId: UUID?,
        lock: LockModel,
        secureLockConnection: SecureLockConnection,
        callback: Consumer<LockConnecting.Result>
    ) {
        lockSession.openSession(secureLockConnection)

        try {
            lockLoginService.login(lock.address, getAccesses(lock))

            // Lock info is fetched only after a successful login.
            val connectedLock = createConnectedLock(lock)
            logger.logInfo("Connected to lock $connectedLock")

            callback.accept(LockConnecting.Result.LockConnected(connectedLock))

            // The connection event needs the lock id, so locks without a known id connect
            // silently.
            lockId?.let {
                eventSending.sendEvent(
                    EventModel.LockConnection(
                        lockId,
                        lock.address
                    )
                )
            }
        } catch (e: LockLoginException) {
            logger.logError("Connecting to lock ${lock.address} failed", e)
            // Teardown happens before the failure is reported, so the caller sees
            // LockConnectingFailed only after the session is closed.
            disconnect(lock.address)

            callback.accept(LockConnecting.Result.LockConnectingFailed)
        }
    }

    /**
     * Combines the model's address, provisioning flag and key bytes with freshly fetched lock
     * info, converting battery level and state through their integer values.
     */
    private fun createConnectedLock(lockModel: LockModel): ConnectedLock {
        val (address, isProvisioned, publicKeyBytes) = lockModel

        val (name, firmwareVersion, time, batteryLevel, state) = lockInfo.fetchLockInfo(address)

        return ConnectedLock(
            address,
            isProvisioned,
            publicKeyBytes,
            name,
            firmwareVersion,
            time,
            BatteryLevel.fromInt(batteryLevel.value),
            LockState.fromInt(state.value)
        )
    }

    /**
     * The session is closed synchronously, but receiver unregistration is only launched, so the
     * secure connection is removed without waiting for it to finish.
     */
    private fun disconnect(lockAddress: String) {
        logger.logWarning("Disconnecting from lock $lockAddress")

        lockSessionClosing.closeSession(lockAddress)
        coroutineScope.launch {
            receiverUnregistration.unregisterReceivers()
        }

        lockConnectingService.removeSecureConnection()
    }

    /**
     * An unprovisioned lock logs in with an empty list. Otherwise the stored accesses for the key
     * bytes are filtered by current validity, and the first three in retrieval order are kept; for
     * example, five stored with four valid gives the first three valid ones.
     */
    private fun getAccesses(lockModel: LockModel): List<AccessModel> {
        var accesses = emptyList<AccessModel>()
        val (_, isProvisioned, publicKeyBytes) = lockModel

        if (isProvisioned) {
            val allAccesses =
                accessRetrieval.loadAccessesByPublicKeyBytes(publicKeyBytes)
            val validAccesses = allAccesses.filter {
                // The current time is read again for each access, so each check uses its own
                // timestamp.
                val currentTime = OffsetDateTime.now()
                it.isValidAccessTime(currentTime)
            }

            accesses = validAccesses.take(3)
        }

        return accesses
    }
}

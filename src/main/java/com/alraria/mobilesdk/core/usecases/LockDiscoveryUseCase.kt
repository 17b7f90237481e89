/*
 * Starts and stops lock scanning, and starting is allowed only when the BLE permission check
 * passes. Each scanned lock model is enriched with the stored accesses that match its public key
 * bytes. The first of those accesses supplies both the display name and the lock id used to load a
 * certificate. Disappeared locks skip that lookup and are forwarded as unnamed locks. The Boolean
 * result only says whether scanning was started, and stopping delegates straight to the stop port.
 */
package com.alraria.mobilesdk.core.usecases

import android.app.Notification

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.LockDiscoveryStarting
import com.alraria.mobilesdk.api.LockDiscoveryStopping
import com.alraria.mobilesdk.api.model.DiscoveredLock
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.AccessPublicKeyBytesRetrievalPort
import com.alraria.mobilesdk.spi.LockCertificateByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockScanningPort
import com.alraria.mobilesdk.spi.PermissionCheckingPort
import com.alraria.mobilesdk.spi.StopScanningPort

class LockDiscoveryUseCase(
    private val lockScanning: LockScanningPort,
    private val stopScanning: StopScanningPort,
    private val permissionChecking: PermissionCheckingPort,
    private val accessRetrieval: AccessPublicKeyBytesRetrievalPort,
    private val lockCertificateByLockIdRetrieval: LockCertificateByLockIdRetrievalPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockDiscoveryUseCase::class.java)
) : LockDiscoveryStarting, LockDiscoveryStopping {

    /**
     * Returns false without scanning when the permission check fails. Otherwise it hands both
     * callbacks to the scanning port and returns true at once, before any lock has been seen.
     */
    override fun startLockDiscovery(
        notification: Notification,
        onDiscovered: Consumer<DiscoveredLock>,
        onDisappeared: Consumer<DiscoveredLock>
    ): Boolean {
        logger.logDebug("Checking for required permissions for scanning")
        return if (permissionChecking.hasBlePermission()) {
            logger.logDebug("We have the required permissions!")
            lockScanning.startScanning(
                notification,
                { lockModel ->
                    val accesses = accessRetrieval.loadAccessesByPublicKeyBytes(lockModel.publicKeyBytes)
                    // With no matching accesses, both the certificate and the name are null, yet
                    // the lock still reaches onDiscovered. For example, an empty list gives
                    // toDiscoveredLock(null, emptyList, null).
                    val lockCertificate = if (accesses.isNotEmpty()) {
                        // Only the first access's lock id is used for the certificate lookup. Any
                        // later accesses are passed along in the list but never looked up.
                        lockCertificateByLockIdRetrieval.load(accesses.first().lockId)
                    } else {
                        null
                    }
                    val discoveredLock = lockModel.toDiscoveredLock(
                        if (accesses.isNotEmpty()) accesses[0].lockName else null,
                        accesses,
                        lockCertificate
                    )

                    onDiscovered.accept(discoveredLock)
                },
                { lockModel ->
                    onDisappeared.accept(lockModel.toUnnamedLock())
                }
            )
            true
        } else {
            logger.logError("Required permissions to use bluetooth are missing. You need following permission" +
                    " in order to use scanning: android.permission.ACCESS_FINE_LOCATION, android.permission.BLUETOOTH, android.permission.BLUETOOTH_ADMIN")
            false
        }
    }

    /**
     * Delegates directly to the stop port and does no permission check.
     */
    override fun stopLockDiscovery() = stopScanning.stopScanning()
}

/*
 * Turns reader-visibility events from the MobileKeys BLE API into LockModel values for callers.
 * startScanning registers a listener and starts foreground scanning, and each listener event is
 * handled in a coroutine on callbackScope. Appear and update events share one path: the reader's
 * public key comes from a per-address cache or from scan response data, and the reader is reported
 * only once that key has four bytes. Discovered locks go to the caller's callback and then to the
 * flow returned by observe. Disappear events notify callbackContext and the caller's callback.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import android.app.Notification
import android.content.Context
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.parser.ClaimedStateParser
import com.alraria.mobilesdk.model.parser.PublicKeyParser
import com.alraria.mobilesdk.spi.AdvertisingLocksObservingPort
import com.alraria.mobilesdk.spi.CachedScannedLockClearingPort
import com.alraria.mobilesdk.spi.LockScanningPort
import com.alraria.mobilesdk.spi.StopScanningPort
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityCallback
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class LockScanningAdapter
/**
 * @suppress
 */
constructor(
    applicationContext: Context,
    mobileKeysApi: MobileKeysApi,
    private val callbackContext: ConnectionCallbackContext,
    private val connectionController: ReaderConnectionController = mobileKeysApi.readerConnectionController,
    private val visibilityCallback: ReaderVisibilityCallback = ReaderVisibilityCallback(applicationContext),
    private val callbackScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockScanningAdapter::class.java),
) : LockScanningPort, StopScanningPort, AdvertisingLocksObservingPort, CachedScannedLockClearingPort {
    private val claimedStateParser: ClaimedStateParser = ClaimedStateParser()
    private val publicKeyParser: PublicKeyParser = PublicKeyParser()
    // Maps reader address to the bytes the parser last returned for it; the entry counts as a
    // usable key only at four bytes, and entries survive stopScanning and later scans.
    private val cache: HashMap<String, ByteArray> = HashMap()
    // Created with no replay or buffer, so emit suspends until every current collector takes the
    // value, and a value emitted while no one collects is lost.
    private val advertisingLocks: MutableSharedFlow<LockModel> = MutableSharedFlow()

    // Removing the entry makes the next appear or update event for this address parse the key from
    // scan response data again.
    override fun clearCachedScannedLock(macAddress: String) {
        synchronized(cache) { cache.remove(macAddress) }
    }

    override fun observe(): Flow<LockModel> {
        return advertisingLocks
    }
    override fun startScanning(
        notification: Notification,
        lockDiscoveredCallback: (LockModel) -> Unit,
        lockDisappearedCallback: (LockModel) -> Unit
    ) {
        // Unregisters any earlier listener first, so repeated calls to startScanning leave only
        // the newest listener receiving events.
        stopScanning()

        visibilityCallback.registerReceiver(object : ReaderVisibilityListener {
            private suspend fun updateReader(reader: Reader) {
                // The cache is locked because events are handled in separate coroutines on the IO
                // dispatcher, which may run in parallel.
                val publicKey = synchronized(cache) {
                    var publicKey = cache[reader.address()] ?: byteArrayOf()
                    val isPublicKeyProvided = publicKey.size == 4
                    if (!isPublicKeyProvided) {
                        val optionalScanResponseData = reader.optionalScanResponseData
                        // The cached bytes are passed back in with the new scan response data, and
                        // the result is stored even when it has fewer than four bytes, so the next
                        // update builds on it.
                        publicKey = publicKeyParser.getBytes(publicKey, optionalScanResponseData)
                        cache[reader.address()] = publicKey
                    }
                    publicKey
                }

                val isPublicKey = publicKey.size == 4
                // A reader whose key is not yet four bytes is ignored for now; a later
                // onReaderUpdated can complete the key and report it.
                if (isPublicKey) {
                    val address = reader.address()
                    val claimed = claimedStateParser.isClaimed(
                        reader.rssiConfiguration.applicationSpecific(),
                        reader.optionalScanResponseData
                    )
                    val lockModel = LockModel(address, claimed, publicKey)

                    // The caller's callback runs before the flow emission, and emit then suspends
                    // this coroutine until collectors receive the model.
                    lockDiscoveredCallback.invoke(lockModel)
                    advertisingLocks.emit(lockModel)
                }
            }

            override fun onReaderAppeared(reader: Reader) {
                callbackScope.launch {
                    logger.logDebug("Reader appeared: $reader")
                    updateReader(reader)
                }
            }

            override fun onReaderDisappeared(reader: Reader) {
                callbackScope.launch {
                    logger.logDebug("Reader disappeared: $reader")
                    // A missing cache entry is replaced by a fresh parse of the current scan
                    // response data, and that result is not stored in the cache.
                    var publicKey = synchronized(cache) { cache[reader.address()] } ?: publicKeyParser.getBytes(
                        byteArrayOf(),
                        reader.optionalScanResponseData
                    )

                    val address = reader.address()
                    val claimed = claimedStateParser.isClaimed(
                        reader.rssiConfiguration.applicationSpecific(),
                        reader.optionalScanResponseData
                    )
                    val lockModel = LockModel(address, claimed, publicKey)

                    // The address is handed to callbackContext as a failed connection attempt
                    // before the caller learns that the lock disappeared.
                    callbackContext.handleFailedConnectionAttempt(lockModel.address)
                    lockDisappearedCallback(lockModel)
                }
            }

            override fun onReaderUpdated(reader: Reader) {
                // Goes through the same key handling as onReaderAppeared, only without the debug
                // log.
                callbackScope.launch { updateReader(reader) }
            }
        })
        connectionController.startForegroundScanning(notification)
    }

    override fun stopScanning() {
        // Cached keys are not cleared here; they carry over into the next startScanning.
        visibilityCallback.unregisterReceiver()
        connectionController.stopScanning()
    }
}

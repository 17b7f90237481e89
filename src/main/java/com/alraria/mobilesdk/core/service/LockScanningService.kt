/*
 * Looks for one specific lock among the advertising locks. After a fixed pause, it collects the
 * advertising flow until an entry with the same address appears, within a time limit. A match
 * becomes LockFound carrying the advertised model, and a timeout or a flow that ends without a
 * match becomes LockNotFound.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.spi.AdvertisingLocksObservingPort
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal class LockScanningService(
    private val advertisingLocksObserving: AdvertisingLocksObservingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockScanningService::class.java),
) : ILockScanningService {
    private companion object {
        const val SCANNING_DELAY = 10_000L
        const val SCANNING_FOR_LOCK_DURATION = 10_000L
    }

    override suspend fun scan(
        lock: LockModel,
    ): ILockScanningService.Result {
        return try {
            logger.logDebug("Starting scanning with $SCANNING_DELAY ms delay")
            // The pause runs before the timeout window opens, so a call can take about 20 seconds:
            // a 10,000 ms delay plus a 10,000 ms search.
            delay(SCANNING_DELAY)
            // When the limit expires this yields null, which the elvis operator turns into
            // LockNotFound instead of an exception.
            withTimeoutOrNull(SCANNING_FOR_LOCK_DURATION) {
                logger.logDebug("Scanning for lock ${lock.address} for $SCANNING_FOR_LOCK_DURATION ms")
                val targetLock = advertisingLocksObserving.observe()
                    .first { advertisingLock -> advertisingLock.address == lock.address }
                ILockScanningService.Result.LockFound(targetLock)
            } ?: ILockScanningService.Result.LockNotFound
        } catch (noSuchElementException: NoSuchElementException) {
            logger.logError("No lock ${lock.address} found", noSuchElementException)
            ILockScanningService.Result.LockNotFound
        } catch (timeoutCancellationException: TimeoutCancellationException) {
            logger.logError("No lock ${lock.address} found", timeoutCancellationException)
            ILockScanningService.Result.LockNotFound
        }
    }
}

/*
 * Logs in to a lock with a list of accesses, first correcting the lock clock when needed. login
 * takes lockId and systemId from the first access and fetches the lock time. When that time lags
 * behind the phone clock, it obtains a signed time and saves it to the lock, and failures in this
 * step are logged without stopping the login. It then logs in with every access's delegation and
 * turns each lock state the port reports into an event sent through the event port. With an empty
 * list only a warning is logged.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AccessModel
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockLoginPort
import com.alraria.mobilesdk.spi.LockTimeFetchingPort
import com.alraria.mobilesdk.spi.LockTimeSavingPort
import com.alraria.mobilesdk.spi.SignedTimeFetchingPort
import com.alraria.mobilesdk.spi.exception.LockTimeFetchingException
import com.alraria.mobilesdk.spi.exception.LockTimeSavingException
import com.alraria.mobilesdk.spi.exception.SignedTimeFetchingException
import com.alraria.mobilesdk.spi.exception.UnknownLockState
import java.util.Calendar

class LockLoginService(
    private val lockLogin: LockLoginPort,
    private val lockTimeFetching: LockTimeFetchingPort,
    private val signedTimeFetching: SignedTimeFetchingPort,
    private val lockTimeSaving: LockTimeSavingPort,
    private val lockEventSending: EventSendingPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockLoginService::class.java)
) : ILockLoginService {

    override fun login(
        macAddress: String,
        accesses: List<AccessModel>
    ) {
        if (accesses.isNotEmpty()) {
            logger.logDebug("Logging in to lock $macAddress with accesses $accesses")

            // Only the first access supplies lockId and systemId, which are used both for the
            // signed time request and for every lock state event.
            val lockId = accesses.first().lockId
            val systemId = accesses.first().systemId

            // Update time if the lock time lags more than 60s behind
            try {
                val lockTime = lockTimeFetching.fetchLockTime(macAddress)

                val currentTime = Calendar.getInstance().timeInMillis
                // Example: if the phone clock reads 1,000,000 ms, a lock time below 940,000 ms
                // triggers the update. A lag of exactly 60 s, or a lock running ahead of the
                // phone, is left unchanged.
                if (lockTime.time < currentTime - 60000) {
                    logger.logDebug("Updating locking device  $macAddress time")
                    val signedTime = signedTimeFetching.fetchSignedTime(
                        lockId, systemId, lockTime
                    )
                    lockTimeSaving.saveLockTime(macAddress, signedTime)
                }
            }
            catch(error: SignedTimeFetchingException) {
                logger.logError("SignedTimeFetching failed", error)
            }
            catch(error: LockTimeSavingException) {
                logger.logError("LockTimeSaving failed", error)
            }
            catch(error: LockTimeFetchingException) {
                logger.logError("LockTimeFetching failed", error)
            }

            val permissions = lockLogin.login(
                macAddress,
                accesses.map(AccessModel::delegation)
            ) { lockState ->
                try {
                    // Runs once per lock state the port reports. An UnknownLockState thrown by the
                    // factory is logged here and not rethrown into the port's callback.
                    val event = LockStateEventFactory.create(macAddress, lockId, lockState)
                    lockEventSending.sendEvent(event)
                }
                catch (error: UnknownLockState) {
                    logger.logError("Publishing lock state event failed", error)
                }
            }
            logger.logDebug("Logged in to lock using permissions $permissions")
        } else {
            logger.logWarning("Could not login to lock $macAddress, no accesses")
        }
    }
}

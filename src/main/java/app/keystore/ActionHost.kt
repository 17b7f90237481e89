/*
 * Answers NFC reader commands through host card emulation, passing each command to an ApduRelay
 * while this service holds a timed lock. processCommandApdu takes the lock on the first command of
 * a session, counts the attempt and builds a fresh relay. Every command restarts a silence timer
 * that calls scheduleRelease, and onDeactivated calls it too. scheduleRelease frees the lock and
 * closes the relay. It then either resets the attempt count, once enough transactions are made, or
 * posts release() 750 ms later to hand over the session and save the deactivation state. The
 * attempt count lives in the companion, so all instances share it.
 */
package app.keystore

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.os.Handler
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Wait before release() runs after an incomplete session; release() subtracts it from the
 * back-off, so the lock is held for the back-off in total.
 */
private const val RELEASE_DELAY_MS = 750L

open class ActionHost : HostApduService(), ChannelState {

    /**
     * Reason from the last onDeactivated call; it stays -1 until the first deactivation and goes
     * into the saved state.
     */
    private var deactivateReason = -1
    private val logger = LoggerFactory.getLogger(ActionHost::class.java)!!
    private val delayHandler = Handler()

    private lateinit var apduRelay: ApduRelay

    override fun getConfig(): ChannelConfig = ChannelConfig.forService(this)

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDeactivated(reason: Int) {
        deactivateReason = reason
        scheduleRelease()
    }

    override fun getSessionId(): String = StringCipher.decodeExtended(
        "",
        (SeedBeta.value() xor 0xfcf45a5f.toInt()).toChar(),
        (SeedAlpha.value() xor 0xe5c6039).toChar(),
        (SeedGamma.value() xor 0x58d0506e).toChar()
    )

    override fun handleStatus(status: StatusWord): Any? =
        ReaderConnectionInfoType.fromStatusWord(status).let { ReaderEvents.fromConnectionInfo(it) }

    override fun setMode(handoverSession: HandoverSession) {
        // Hands over only when the shared count equals the required number, e.g. on the second of
        // two needed transactions; scheduleRelease resets the count to zero at that point.
        if (attemptCount == transactionsNeeded()) {
            handoverSession.execute()
        }
    }

    override fun getCurrentState(): Any? =
        if (attemptCount == transactionsNeeded()) ReaderEvents.createState(deactivateReason) else null

    override fun getLogger(): Logger = logger

    /**
     * A reader object is produced only for the first attempt of a series.
     */
    override fun getReader(): Any? = if (attemptCount == 1) ReaderEvents.create() else null

    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray? {
        if (!isNfcUsable()) {
            return null
        }
        // If the lock is already ours, this command belongs to the current session, so the relay
        // and count stay as they are; a failed acquire leaves the command unanswered.
        if (!timedLock().isOwnedBy(this)) {
            if (timedLock().acquire(this)) {
                attemptCount++
                handler.removeCallbacksAndMessages(null)
                apduRelay = createRelay()
            } else {
                return null
            }
        }
        // Only the latest command's silence timer may stay armed.
        delayHandler.removeCallbacksAndMessages(null)
        val response = apduRelay.process(apdu)
        // Treat a silent reader as a deactivation once the timeout has passed
        delayHandler.postDelayed(Runnable { scheduleRelease() }, timeoutMillis())
        return response
    }

    private fun scheduleRelease() {
        if (timedLock().releaseAfter(this, delayMillis())) {
            delayHandler.removeCallbacksAndMessages(null)
            apduRelay.close()

            // With two transactions needed, the first session ends at count 1 and posts release();
            // the second reaches 2 and just resets to 0.
            if (attemptCount == transactionsNeeded()) {
                attemptCount = 0
            } else {
                handler.postDelayed(Runnable { release() }, RELEASE_DELAY_MS)
            }
        }
    }

    /**
     * A timeout of zero or less means no limit, so Integer.MAX_VALUE milliseconds is used instead.
     */
    private fun timeoutMillis(): Long {
        return nfcParameters().timeout()
            .takeIf { it > 0 }
            ?.toLong()
            ?: Integer.MAX_VALUE.toLong()
    }

    open fun isNfcUsable() =
        hasPersonalizedKeys() &&
            attemptNfc() &&
            (DeviceStateUtils.isDeviceInteractive(applicationContext) || isNfcScreenOffAllowed())

    open fun createRelay(): ApduRelay = NetworkRequestLauncher.createRelay(mobileKeys(), this, ErrorSource.HCE)

    /**
     * Any exception while querying keys counts as not personalized, so commands are ignored
     * instead of failing.
     */
    private fun hasPersonalizedKeys(): Boolean =
        try {
            mobileKeys().endpointInfo.isPersonalized &&
                mobileKeys().listMobileKeys().isNotEmpty()
        } catch (e: Exception) {
            false
        }

    open fun mobileKeys(): MobileKeys = MobileKeysApi.getInstance().mobileKeys

    open fun nfcParameters(): NfcParameters = MobileKeysApi
        .getInstance()
        .readerConnectionController
        .nfcParameters

    private fun release() {
        handoverSession().execute()
        getConfig().save(ReaderEvents.createState(deactivateReason))
        attemptCount = 0
        // Keep the lock for the rest of the back-off time
        if (backOffMillis() > RELEASE_DELAY_MS && timedLock().acquire(this)) {
            timedLock().releaseAfter(this, backOffMillis() - RELEASE_DELAY_MS)
        }
    }

    // No back-off until the required number of transactions has been made
    private fun delayMillis() = if (attemptCount < transactionsNeeded()) 0L else backOffMillis()

    private fun transactionsNeeded() = nfcParameters().numberOfNfcTransactionsNeeded()

    private fun attemptNfc() = nfcParameters().attemptNfcPredicate().attemptNfc()

    private fun isNfcScreenOffAllowed() = nfcParameters().attemptNfcWithScreenOff()

    private fun handoverSession() =
        HandoverSession((mobileKeys() as KeyServiceHandle).sessionListener)

    private fun backOffMillis() = nfcParameters().transactionBackOff()

    private fun timedLock() = (mobileKeys() as LockingMobileKeys).timedLock()

    companion object {
        // Shared by all service instances
        private var attemptCount = 0

        // Created on first use, on the thread that first touches it.
        private val handler by lazy { Handler() }

        /** The delayed release (`ActionReference`). */
        @JvmStatic
        fun perform(host: ActionHost) = host.release()

        /** The release once the reader is silent (`SessionDispatchRef`). */
        @JvmStatic
        fun dispatch(host: ActionHost) = host.scheduleRelease()
    }
}

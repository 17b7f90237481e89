/*
 * Wraps a SecureElementService and forwards most calls to it unchanged. Opening a channel, a
 * reader session or a session goes through withRetry instead. withRetry checks and replaces the
 * busyCheck gate while holding one lock. If the gate reports busy, the caller sleeps and tries
 * again until a time budget runs out, then gets an SDK_BUSY ApiException.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.domain.KeyNumber
import com.assaabloy.seos.access.domain.Oid
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * lock defaults to a fresh object per adapter; passing a shared object makes several adapters take
 * turns through the same gate.
 */
class SessionAdapter @JvmOverloads constructor(
    private val service: SecureElementService,
    private val retries: Int,
    private val retryDelay: Int,
    private val lock: Any = Any()
) : SecureElementService {
    companion object {
        val logger: Logger = LoggerFactory.getLogger(Companion::class.java)!!
    }

    /**
     * Gate read before each guarded open; after every successful open it is replaced by an
     * IdleCheck built from that result, the adapter, the producer and the acceptance test.
     */
    private var busyCheck: () -> Boolean = AlwaysFalseFunction.instance

    // Polls every retryDelay ms until the previous result is no longer busy,
    // giving up with SDK_BUSY once the retries budget is used up.
    private fun <T> withRetry(produce: () -> T, isAcceptable: (T) -> Boolean): T {
        var attempts = retries
        do {
            // The check and the produce share one critical section, so two threads cannot both see
            // the gate free and open at once.
            synchronized(lock) {
                if (!busyCheck()) {
                    val result = produce()
                    busyCheck = IdleCheck(result, this, produce, isAcceptable)
                    return result
                }
            }
            try {
                Thread.sleep(retryDelay.toLong())
            } catch (ignored: InterruptedException) {
            }
            // The budget shrinks by the delay, not by one: retries 1000 and retryDelay 100 allow
            // ten checks and ten sleeps before the throw.
            attempts -= retryDelay
        } while (attempts > 0)
        throw ApiException(
            InternalErrorCode.SDK_BUSY,
            StringDecoder.decode(
                "",
                (FirstCharSeed.value() xor 0xfcf45ad7.toInt()).toChar(),
                (SecondCharSeed.value() xor 0xe5c60b0).toChar()
            )
        )
    }

    override fun openChannel(request: ParameterRequest): Channel {
        return withRetry(OpenChannelAction(this, request), ChannelResultCheck.instance)
    }

    /**
     * These calls go straight to the wrapped service, bypassing the busy gate and the retry loop.
     */
    override fun sendBytes(bs: ByteArray) {
        service.sendBytes(bs)
    }

    override fun receiveBytes(): ByteArray {
        return service.receiveBytes()
    }

    override fun openReaderSession(bs: ByteArray, z: Boolean): ReaderSession {
        return withRetry(OpenReaderSessionAction(this, bs, z), ReaderSessionResultCheck.instance)
    }

    override fun finishReaderSession(bs: ByteArray) {
        service.finishReaderSession(bs)
    }

    override fun openSession(parameters: SessionParameters): Session {
        return withRetry(OpenSessionAction(this, parameters), SessionResultCheck.instance)
    }

    override fun selectApplet(s: String) {
        service.selectApplet(s)
    }

    override fun getInfo(): SecureElementInfo {
        return service.getInfo()
    }

    override fun uninstall(parameters: AsynchronousUninstallParameters): SecureElementConnection.UninstallResult {
        return service.uninstall(parameters)
    }

    /**
     * Uses the interface's own implementation, not the wrapped service's.
     */
    override fun getKeyNumbers(oid: Oid): List<KeyNumber> {
        return super.getKeyNumbers(oid)
    }

    override val isReady: Boolean
        get() = service.isReady
}

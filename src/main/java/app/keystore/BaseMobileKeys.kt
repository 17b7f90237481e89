/*
 * Implements the mobile-keys entry points on top of a task runner, a shared connection context and
 * an endpoint store. Setup, startup, update and unregister calls read the endpoint info, build
 * jobs (often wrapped in a TaskBatch) and enqueue them on taskRunner; results reach the caller
 * through its MobileKeysCallback. Key activation, authentication info and OTP reads run directly
 * against admin or OTP sessions on connectionContext. Failures are converted into
 * MobileKeysException, either thrown or passed to the callback's failure handler. commandQueue,
 * connectionContext and endpointStore are shared with the queued jobs, so clearing them here
 * changes what those jobs see.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.EndpointInfo
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.MobileKeysListener
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.api.tsm.Environment
import com.assaabloy.mobilekeys.common.invitation.InvitationCode
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.commands.Commands
import com.assaabloy.seos.access.commands.SeosObjects
import com.assaabloy.seos.access.domain.AuthenticationInfo
import java.util.Arrays
import java.util.Queue
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Most entry points begin with threadChecker.requireOnMainThread(); the OTP and session-opening
 * methods skip that check.
 */
open class BaseMobileKeys(
    val connectionContext: ConnectionContext,
    private val taskRunner: TaskRunner,
    private val apiConfiguration: ApiConfiguration,
    private val commandQueue: Queue<CommandPacket>,
    override val sessionListener: SessionListener,
    private val endpointStore: EndpointStore,
    appSettings: AppSettings,
    private val sessionFactory: SessionFactory,
    private val keyRepository: MobileKeyManager,
    private val endpointResolver: EndpointResolver,
    private val filterConfig: FilterConfig,
    private val threadChecker: ThreadChecker
) : MobileKeys, KeyServiceHandle, LockingMobileKeys {
    /**
     * Created once per instance, so every timedLock() call returns this same lock.
     */
    private val readerLock = TimedLock()

    override fun timedLock(): TimedLock = readerLock

    /**
     * Started after startup and update have handled the endpoint, and asked for a readback through
     * scheduleReadback().
     */
    private val readbackScheduler = ReadbackScheduler(taskRunner, appSettings, connectionContext)
    /**
     * Set the first time reportIfNeeded publishes a status, so onStatus fires at most once per
     * instance.
     */
    private var statusPublished = false
    val connectionState = ConnectionState()

    /**
     * Guards the OTP reads so they do not run while taskRunner reports a job in progress; the
     * caller then gets SDK_BUSY.
     */
    private fun checkNotBusy() {
        if (taskRunner.isBusy()) throw MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY)
    }

    override fun activateKey(key: MobileKey) = setKeyActive(key, true)

    override fun addListener(listener: MobileKeysListener): Unit = throw UnsupportedOperationException()

    override fun applicationStartup(
        callback: MobileKeysCallback, vararg keyFilters: ApplicationProperty
    ) {
        threadChecker.requireOnMainThread()
        try {
            // Best-effort status report; it swallows its own errors so startup continues even if
            // it fails.
            reportIfNeeded(sessionListener)
            // A corrupt vault yields null here and is handled like an endpoint that was never set
            // up; any other lookup error goes to the catch blocks.
            val endpointInfo = findEndpointInfoOrNull()
            if (endpointInfo != null) {
                val tasks = ArrayList<Job>()
                // Only a personalized endpoint gets the eligibility, session and property-update
                // jobs, queued together as one batch in that order.
                if (endpointInfo.isPersonalized) {
                    // One KeysApiHolder is shared by the session job and the property-update job.
                    val endpointSetup =
                        KeysApiHolder(endpointInfo, endpointStore, apiConfiguration, connectionContext)
                    tasks.add(DefaultEligibilityFactory(callback, sessionListener, endpointStore))
                    tasks.add(
                        sessionFactory.openSession(
                            callback,
                            filterConfig,
                            endpointSetup,
                            endpointStore,
                            commandQueue, Arrays.asList(*keyFilters)
                        )
                    )
                    tasks.add(
                        PropertyUpdateTask(
                            filterConfig,
                            callback,
                            endpointSetup,
                            *keyFilters
                        )
                    )
                    runTask(TaskBatch(tasks))
                } else {
                    // An endpoint that exists but is not personalized completes at once, and the
                    // early return skips readbackScheduler.start().
                    callback.handleMobileKeysTransactionCompleted()
                    return
                }
            } else {
                // No endpoint: publish an ENDPOINT_SETUP event with false and queue a NotSetupTask
                // so the callback is still answered.
                publishStatus(false)
                notifyNotSetup(callback)
            }
            readbackScheduler.start()
        } catch (e: ApiException) {
            // Internal ApiException is mapped to MobileKeysException, keeping its error code,
            // cause and status.
            callback.handleMobileKeysTransactionFailed(e.toMobileKeysException())
        } catch (e: MobileKeysException) {
            callback.handleMobileKeysTransactionFailed(e)
        }
    }

    override fun deactivateKey(key: MobileKey) = setKeyActive(key, false)

    /**
     * Convenience overload that wraps the application properties in an EndpointSetupConfiguration
     * and delegates to the full version.
     */
    override fun endpointSetup(
        callback: MobileKeysCallback,
        code: String,
        vararg applicationProperties: ApplicationProperty
    ) =
        endpointSetup(
            callback,
            code,
            EndpointSetupConfiguration.Builder().setApplicationProperties(*applicationProperties).build()
        )

    override fun endpointSetup(
        callback: MobileKeysCallback,
        code: String,
        configuration: EndpointSetupConfiguration?
    ) {
        threadChecker.requireOnMainThread()
        // A null configuration is replaced by a default built one, so the rest of the method never
        // sees null.
        val setupConfiguration = configuration ?: EndpointSetupConfiguration.Builder().build()
        try {
            // Readback is reported as stopped and then cleared before anything else, including
            // code validation.
            postReadbackEvents()
            // Only the format of the code is checked here; a badly formed code fails with
            // UNKNOWN_INVITATION_CODE.
            if (!InvitationCode.validateCodeFormat(code)) {
                throw ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE)
            }
            var endpointInfo = findEndpointInfoOrNull()
            // A corrupt vault returns null from the lookup; resetting connectionContext and
            // looking up again gives setup a fresh endpoint to work with.
            if (endpointInfo == null) {
                clearCaches()
                endpointInfo = getEndpointInfo()
            }
            // Pending state is dropped only when setup is unfinished and the code differs from the
            // stored one; repeating the same code keeps the key and queued commands so setup can
            // resume.
            if (!isSetupComplete(endpointInfo) && code != endpointStore.invitationCode()) {
                clearSession()
            }
            // Stored before the environment checks run, so the new code is saved even if a later
            // assertion throws.
            endpointStore.saveInvitationCode(code)
            // Without a configured environment the environment is derived from the invitation
            // code; with one, the code must match it. Either way the endpoint must then match the
            // chosen environment.
            val environment: Environment =
                if (apiConfiguration.environment() == null) InvitationEnvironment.fromInvitationCode(
                    code
                ) else {
                    val e0: Environment = apiConfiguration.environment()
                    InvitationEnvironment.assertMatchesInvitationCode(e0, code)
                    e0
                }
            InvitationEnvironment.assertEndpointMatches(environment, endpointInfo)
            val tasks = ArrayList<Job>()
            tasks.add(DefaultEligibilityFactory(callback, sessionListener, endpointStore))
            tasks.add(
                EndpointSetupTask(
                    commandQueue, environment, filterConfig, code, callback,
                    KeysApiHolder(
                        endpointInfo, endpointStore, apiConfiguration, connectionContext
                    ), sessionListener, endpointStore,
                    *setupConfiguration.applicationProperties()
                )
            )
            // A setup key in the configuration is sent over connectionContext before the batch is
            // queued.
            if (setupConfiguration.setupAkeKey() != null) {
                connectionContext.sendData(setupConfiguration.setupAkeKey()!!.е043504350435е0435е())
            }
            runTask(TaskBatch(tasks))
        } catch (e: ApiException) {
            val toMobileKeysException = e.toMobileKeysException()
            // Each failure is both published to sessionListener as an ErrorEvent and passed to the
            // callback.
            publishError(e)
            callback.handleMobileKeysTransactionFailed(toMobileKeysException)
        } catch (e: Exception) {
            // Anything that is not an ApiException is wrapped as UNKNOWN_ERROR before publishing.
            val toApiException = toApiException(e)
            publishError(toApiException)
            callback.handleMobileKeysTransactionFailed(toApiException.toMobileKeysException())
        }
    }

    override fun endpointUpdate(callback: MobileKeysCallback) {
        threadChecker.requireOnMainThread()
        try {
            val endpointInfo = findEndpointInfoOrNull()
            if (endpointInfo != null) {
                // A personalized endpoint gets a single EndpointUpdateTask; a non-personalized one
                // fails with ENDPOINT_NOT_SETUP, and a missing one takes the not-set-up path.
                if (endpointInfo.isPersonalized) {
                    // Both the SEOS id and the download URL are needed for an update
                    if (endpointInfo.seosId.isNullOrEmpty() || endpointInfo.directDownloadURL.isNullOrEmpty()) {
                        throw ApiException(InternalErrorCode.INTERNAL_ERROR)
                    }
                    val tasks = ArrayList<Job>()
                    tasks.add(
                        EndpointUpdateTask(
                            endpointInfo.directDownloadURL, endpointInfo.seosId,
                            endpointStore, filterConfig, connectionContext, callback, sessionListener
                        )
                    )
                    runTask(TaskBatch(tasks))
                } else {
                    throw ApiException(InternalErrorCode.ENDPOINT_NOT_SETUP)
                }
            } else {
                publishStatus(false)
                notifyNotSetup(callback)
            }
            // Also runs after the not-set-up path, but not when one of the checks above throws.
            readbackScheduler.start()
        } catch (e: ApiException) {
            callback.handleMobileKeysTransactionFailed(e.toMobileKeysException())
        } catch (e: MobileKeysException) {
            callback.handleMobileKeysTransactionFailed(e)
        }
    }

    /**
     * Opens a SeosOtpReader on the current connection for this key; any error, including SDK_BUSY,
     * leaves as MobileKeysException.
     */
    override fun generateOtp(key: MobileKey): String {
        try {
            checkNotBusy()
            return SeosOtpReader(connectionContext, key).readOtpValue()
        } catch (e: Exception) {
            throw toMobileKeysException(e)
        }

    }

    /**
     * Every failure from endpointResolver is converted to MobileKeysException;
     * findEndpointInfoOrNull relies on this to see VAULT_CORRUPT.
     */
    override fun getEndpointInfo(): EndpointInfo {
        threadChecker.requireOnMainThread()
        try {
            return endpointResolver.openEndpoint()
        } catch (e: Exception) {
            throw toMobileKeysException(e)
        }
    }

    override fun getLastAuthenticationInfo(): AuthenticationInfo {
        threadChecker.requireOnMainThread()
        try {
            return readAuthenticationInfo()
        } catch (e: Exception) {
            throw toMobileKeysException(e)
        }
    }

    override fun getOtpCounter(key: MobileKey): Long {
        try {
            checkNotBusy()
            return SeosOtpReader(connectionContext, key).readOtpCounter()
        } catch (e: Exception) {
            throw toMobileKeysException(e)
        }
    }

    /**
     * Calls getEndpointInfo, so it has the same main-thread requirement and can throw the same
     * exceptions.
     */
    override fun isEndpointSetupComplete(): Boolean = isSetupComplete(getEndpointInfo())

    override fun listMobileKeys(): List<MobileKey> {
        threadChecker.requireOnMainThread()
        try {
            return keyRepository.listMobileKeys()
        } catch (e: Exception) {
            throw toMobileKeysException(e)
        }
    }

    /**
     * Errors from receiving data or opening the reader session are rethrown as
     * MobileKeysException.
     */
    override fun openReaderSession(): ReaderSession? {
        try {
            return connectionContext.openReaderSession(connectionContext.receiveData(), true)
        } catch (e: Exception) {
            throw toMobileKeysException(e)
        }
    }

    override fun openSeosAccessApiSession(parameters: SessionParameters): Session {
        try {
            return connectionContext.openSession(parameters)
        } catch (e: Exception) {
            throw toMobileKeysException(e)
        }
    }

    override fun removeListener(listener: MobileKeysListener): Unit = throw UnsupportedOperationException()

    override fun scheduleReadback() {
        readbackScheduler.schedule()
    }

    /**
     * Only MobileKeysException, as thrown by getEndpointInfo, is routed to the callback here.
     */
    override fun unregisterEndpoint(callback: MobileKeysCallback) {
        threadChecker.requireOnMainThread()
        try {
            updateEndpointState(callback)
        } catch (e: MobileKeysException) {
            callback.handleMobileKeysTransactionFailed(e)
        }
    }

    /**
     * Queues an EndpointSyncTask built from the endpoint's download URL and SEOS id.
     */
    private fun updateEndpointState(callback: MobileKeysCallback) {
        val endpointInfo = getEndpointInfo()
        runTask(
            EndpointSyncTask(
                endpointInfo.directDownloadURL,
                endpointInfo.seosId,
                endpointStore,
                filterConfig,
                connectionContext,
                callback,
                sessionListener
            )
        )
    }

    /**
     * Drops the current key and every queued command packet, which also makes isSetupComplete
     * depend only on personalization again.
     */
    private fun clearSession() {
        connectionContext.setKey(null)
        commandQueue.clear()
    }

    private fun clearCaches() {
        connectionContext.reset()
    }

    /**
     * With flag false the job is enqueued, otherwise it runs at once; every call in this class
     * uses the default, so jobs are always enqueued. Runner errors are rethrown as ApiException.
     */
    private fun runTask(task: Job, flag: Boolean = false) {
        try {
            if (flag) {
                taskRunner.runNow(task)
            } else {
                taskRunner.enqueue(task)
            }
        } catch (e: Exception) {
            throw toApiException(e)
        }
    }

    /**
     * Opens an admin session, enables or disables the key's ADF by its OID and hands the result to
     * ResultChecker.check. The finally block closes the session even when execute or the check
     * throws; session stays null if opening fails.
     */
    private fun setKeyActive(key: MobileKey, active: Boolean) {
        var session: Session? = null
        try {
            val adminSessionParams = MobileKeys.ADMIN_SESSION_PARAMS
            session = openSeosAccessApiSession(adminSessionParams)
            val result =
                session!!.execute(Commands.enableDisableAdf(key.identifier.oid(), active))
            ResultChecker.check(
                result,
                StringDecoder.decode(
                    "",
                    (DecodeKeyAlpha.value() xor 0xe5c6024).toChar(),
                    (DecodeKeyBeta.value() xor 0x58d050fb).toChar(),
                    (DecodeKeyBeta.value() xor 0x58d0506f).toChar()
                )
            )
        } finally {
            session?.close()
        }
    }

    /**
     * Same admin-session pattern as setKeyActive; the response data is cast to AuthenticationInfo,
     * so any other type ends in ClassCastException, which getLastAuthenticationInfo wraps.
     */
    private fun readAuthenticationInfo(): AuthenticationInfo {
        var session: Session? = null
        try {
            val adminSessionParams = MobileKeys.ADMIN_SESSION_PARAMS
            session = openSeosAccessApiSession(adminSessionParams)
            val result =
                session!!.execute(Commands.getSeosObject(SeosObjects.LAST_AUTHENTICATION_INFO))
            ResultChecker.check(
                result,
                StringDecoder.decode(
                    "",
                    (DecodeKeyAlpha.value() xor 0xe5c609e).toChar(),
                    (DecodeKeyBeta.value() xor 0x58d05065).toChar()
                )
            )
            return result.responseData() as AuthenticationInfo
        } finally {
            session?.close()
        }
    }

    /**
     * Setup counts as complete only when the endpoint is personalized and no command packets are
     * pending; for example, personalized with one queued packet gives false.
     */
    private fun isSetupComplete(endpointInfo: EndpointInfo): Boolean {
        return endpointInfo.isPersonalized && commandQueue.isEmpty()
    }

    private fun publishStatus(complete: Boolean) {
        sessionListener.publish(
            SessionListenerEvent(
                SessionListenerEvent.Type.ENDPOINT_SETUP,
                complete
            )
        )
    }

    private fun notifyNotSetup(callback: MobileKeysCallback) {
        runTask(NotSetupTask(callback, connectionContext))
    }

    /**
     * Only VAULT_CORRUPT is turned into null; every other error code is rethrown unchanged.
     */
    private fun findEndpointInfoOrNull(): EndpointInfo? {
        return try {
            getEndpointInfo()
        } catch (e: MobileKeysException) {
            if (e.errorCode == MobileKeysApiErrorCode.VAULT_CORRUPT) {
                null
            } else {
                throw e
            }
        }
    }

    private fun postReadbackEvents() {
        sessionListener.postReadbackEvent(ReadbackEvent.Type.READBACK_STOPPED)
        sessionListener.postReadbackEvent(ReadbackEvent.Type.READBACK_CLEARED)
    }

    private fun publishError(exception: ApiException) {
        sessionListener.publish(ErrorEvent(exception))
    }

    /**
     * Looks up the server's environment by display name and counts the keys. The flag is set only
     * after onStatus returns, so a failed attempt can be repeated on a later startup.
     */
    private fun reportIfNeeded(listener: SessionListener) {
        try {
            val endpointInfo = getEndpointInfo()
            if (endpointInfo.isPersonalized) {
                val environment =
                    InvitationEnvironment.findByDisplayName(endpointInfo.server)
                val mobileKeys = listMobileKeys()
                val keysCount = mobileKeys.size
                if (!statusPublished) {
                    listener.onStatus(environment.displayName(), keysCount)
                    statusPublished = true
                }
            }
        } catch (e: Exception) {
            // Status reporting is best effort only
        }
    }

    /**
     * An ApiException passes through unchanged; anything else becomes UNKNOWN_ERROR with the
     * original as cause.
     */
    private fun toApiException(e: Exception): ApiException {
        return if (e is ApiException) {
            e
        } else {
            ApiException(InternalErrorCode.UNKNOWN_ERROR, e)
        }
    }

    /**
     * MobileKeysException passes through, ApiException keeps its error code through the extension
     * below, and anything else becomes INTERNAL_ERROR with the original exception as cause.
     */
    private fun toMobileKeysException(e: Exception): MobileKeysException {
        return if (e is MobileKeysException) {
            e
        } else if (e is ApiException) {
            e.toMobileKeysException()
        } else {
            val message = e.javaClass.name + StringDecoder.decode(
                "",
                (DecodeKeyBeta.value() xor 0x58d05001).toChar(),
                (DecodeKeyGamma.value() xor 0xfcf45a86.toInt()).toChar(),
                (DecodeKeyBeta.value() xor 0x58d05069).toChar()
            ) + e.message
            MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, e)
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(BaseMobileKeys::class.java)
    }

    /**
     * Copies the error code, cause and error status into the public exception type.
     */
    private fun ApiException.toMobileKeysException(): MobileKeysException {
        javaClass.name
        message
        return MobileKeysException(errorCode, cause, errorStatus)
    }

}

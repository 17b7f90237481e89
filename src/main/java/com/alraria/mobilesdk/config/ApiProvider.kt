package com.alraria.mobilesdk.config

import android.app.Notification
import android.content.Context

import androidx.core.util.Consumer

import com.alraria.mobilesdk.adapter.backend.ApiClientAdapter
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import com.alraria.mobilesdk.adapter.backend.ServerContext
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysInitializationException
import com.alraria.mobilesdk.api.AccessFetching
import com.alraria.mobilesdk.api.ClaimableLocksFetching
import com.alraria.mobilesdk.api.FirmwareCheck
import com.alraria.mobilesdk.api.FirmwareDownload
import com.alraria.mobilesdk.api.FirmwareUpdate
import com.alraria.mobilesdk.api.LockClaiming
import com.alraria.mobilesdk.api.LockConnecting
import com.alraria.mobilesdk.api.LockDisconnecting
import com.alraria.mobilesdk.api.LockDiscoveryStarting
import com.alraria.mobilesdk.api.LockDiscoveryStopping
import com.alraria.mobilesdk.api.LockEventListening
import com.alraria.mobilesdk.api.LockKeepAlive
import com.alraria.mobilesdk.api.LockLocking
import com.alraria.mobilesdk.api.LockUnlocking
import com.alraria.mobilesdk.api.OperatingDeviceActivating
import com.alraria.mobilesdk.api.SdkCore
import com.alraria.mobilesdk.api.exception.MobileSdkInitializationException
import com.alraria.mobilesdk.api.model.ClaimableLock
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.api.model.DiscoveredLock
import com.alraria.mobilesdk.api.model.Invitation
import com.alraria.mobilesdk.api.model.LockEvent

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.annotation.KoinReflectAPI
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.core.module.Module

/**
 * Facade for SdkCore. Each call resolves its collaborator from Koin at call time and passes the
 * caller's callback through. Most calls run on coroutineScope, which is Dispatchers.IO unless one
 * is supplied. startLockDiscovery, stopLockDiscovery and disconnectFromLock run on the caller's
 * thread.
 */
@KoinReflectAPI
class ApiProvider(
    val config: ApiProviderConfig,
    internal val additionalModules: Array<Module> = emptyArray(),
    private val systemEventHandler: SystemEventHandler = AndroidEventHandler(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : SdkCore, KoinComponent {

    /**
     * Set only as the last step of initialize. If any earlier step throws, this stays false and
     * every guarded call keeps failing.
     */
    private var isInitialized = false

    /**
     * Thrown synchronously to the caller, before anything is resolved or scheduled.
     */
    private fun assertInitialized() {
        if (!isInitialized) {
            throw MobileSdkInitializationException("SDK is not initialized")
        }
    }

    /**
     * startKoin registers one global Koin application per process. A second ApiProvider instance
     * can fail here with KoinAppAlreadyStartedException even though its own flag is false.
     */
    @Throws(MobileKeysInitializationException::class, KoinAppAlreadyStartedException::class)
    override fun initialize(applicationContext: Context) {
        // Check if already initialized
        if (this.isInitialized) {
            // Rejected before startKoin, so a repeat call on an initialized instance never reaches
            // Koin.
            throw MobileSdkInitializationException("SDK is already initialized")
        }

        // Create Koin application and initialize it with all lazily resolved adapters
        startKoin(KoinModulesInitializer(applicationContext, this))
        try {
            // inject() is lazy, so the adapter is resolved on the next line. A missing Koin definition
            // surfaces as an exception from initialize.
            val mobileKeysAdapter: MobileKeysAdapter by inject()
            mobileKeysAdapter.initialize()
            val serverContext: ServerContext by inject()
            val apiClientAdapter: ApiClientAdapter by inject()
            // Interceptors and the authenticator are installed before isInitialized is set, so no
            // guarded call can reach the backend client without them.
            apiClientAdapter.setupInterceptors(this.config.backendApiVersion)
            apiClientAdapter.setupClientAuthenticator(serverContext.get())
        } catch (e: Throwable) {
            stopKoin()
            throw e
        }

        // Start lifecycle handling
        coroutineScope.launch {
            // This runs asynchronously and may finish after initialize has returned and
            // isInitialized is true. The activation state it receives is read on the IO thread,
            // not at the moment of the initialize call.
            systemEventHandler.initialize(applicationContext, isOperatingDeviceActivated())
        }

        this.isInitialized = true
    }

    /**
     * Returns immediately. The result arrives only through callback, after the launched coroutine
     * runs.
     */
    override fun activateOperatingDevice(
        invitation: Invitation,
        callback: Consumer<OperatingDeviceActivating.Result>,
    ) {
        // Assert that the SDK is initialized
        assertInitialized()

        // Dynamically resolve the callee
        val operatingDeviceActivating: OperatingDeviceActivating by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            operatingDeviceActivating.activateOperatingDevice(
                invitation,
                callback,
            )
        }
    }

    /**
     * This call has no assertInitialized check. It still needs the Koin application started by
     * initialize to resolve ClientCredentialsContext.
     */
    override fun isOperatingDeviceActivated(): Boolean {
        // Dynamically resolve the callee
        val clientCredentialsContext: ClientCredentialsContext by inject()

        // Execute and return result
        return clientCredentialsContext.exists()
    }

    override fun fetchClaimableLocks(
        page: Int, size: Int,
        callback: Consumer<ClaimableLocksFetching.Result>
    ) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val claimableLocksFetching: ClaimableLocksFetching by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            claimableLocksFetching.fetchClaimableLocks(page, size, callback)
        }
    }

    override fun claimLock(
        connectedLock: ConnectedLock,
        claimableLock: ClaimableLock,
        callback: Consumer<LockClaiming.Result>,
    ) {
        // Assert that the SDK is initialized
        assertInitialized()

        // Dynamically resolve the callee
        val lockClaiming: LockClaiming by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            lockClaiming.claimLock(connectedLock, claimableLock, callback)
        }
    }

    override fun fetchAccesses(callback: Consumer<AccessFetching.Result>) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val accessFetching: AccessFetching by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            accessFetching.fetchAccesses(callback)
        }
    }

    /**
     * This runs on the caller's thread because its Boolean result must be returned directly.
     */
    override fun startLockDiscovery(
        notification: Notification,
        onDiscovered: Consumer<DiscoveredLock>,
        onDisappeared: Consumer<DiscoveredLock>,
    ): Boolean {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val lockDiscoveryStarting: LockDiscoveryStarting by inject()

        // Run the actual function directly
        return lockDiscoveryStarting.startLockDiscovery(notification, onDiscovered, onDisappeared)
    }

    /**
     * This call has no assertInitialized check. It resolves through Koin, so it still depends on
     * initialize having run.
     */
    override fun stopLockDiscovery() {
        // Dynamically resolve the callee
        val lockDiscoveryStopping: LockDiscoveryStopping by inject()

        // Run the actual function directly
        lockDiscoveryStopping.stopLockDiscovery()
    }

    override fun connectToLock(discoveredLock: DiscoveredLock, callback: Consumer<LockConnecting.Result>) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val lockConnecting: LockConnecting by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            lockConnecting.connectToLock(discoveredLock, callback)
        }
    }

    override fun keepAlive(connectedLock: ConnectedLock, callback: Consumer<Boolean>) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val lockKeepingAlive: LockKeepAlive by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            lockKeepingAlive.keepAlive(connectedLock, callback)
        }
    }

    /**
     * Unlike lock and unlock, this is not launched. Any blocking inside disconnectFromLock happens
     * on the caller's thread.
     */
    override fun disconnectFromLock(connectedLock: ConnectedLock, callback: Consumer<LockDisconnecting.Result>) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val lockDisconnecting: LockDisconnecting by inject()

        // Run the actual function directly
        lockDisconnecting.disconnectFromLock(connectedLock, callback)
    }

    override fun lock(connectedLock: ConnectedLock, callback: Consumer<LockLocking.Result>) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val lockLocking: LockLocking by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            lockLocking.lock(connectedLock, callback)
        }
    }

    override fun unlock(connectedLock: ConnectedLock, callback: Consumer<LockUnlocking.Result>) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val lockUnlocking: LockUnlocking by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            lockUnlocking.unlock(connectedLock, callback)
        }
    }

    override fun updateFirmware(connectedLock: ConnectedLock, callback: Consumer<FirmwareUpdate.Result>) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val firmwareUpdating: FirmwareUpdate by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            firmwareUpdating.updateFirmware(connectedLock, callback)
        }
    }

    /**
     * Registration with lockEventListening happens inside the launched coroutine, so it takes
     * place after this method has returned.
     */
    override fun <T : LockEvent> listenLockEvents(events: List<KClass<out T>>, onEvent: (T) -> Unit) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val lockEventListening: LockEventListening by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            lockEventListening.listenLockEvents(events, onEvent)
        }
    }

    override fun checkFirmwareVersion(
        publicKeyBytes: ByteArray,
        firmwareVersion: String,
        hardwareVersion: String,
        callback: Consumer<FirmwareCheck.Result>,
    ) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val actualFirmwareChecking: FirmwareCheck by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            actualFirmwareChecking.checkFirmwareVersion(publicKeyBytes, firmwareVersion, hardwareVersion, callback)
        }
    }

    override fun downloadFirmware(
        publicKeyBytes: ByteArray,
        firmwareVersion: String,
        hardwareVersion: String,
        callback: Consumer<FirmwareDownload.Result>
    ) {
        // Assert that the SDK is initialized
        this.assertInitialized()

        // Dynamically resolve the callee
        val firmwareDownloading: FirmwareDownload by inject()

        // Run the actual function in the coroutine scope
        this.coroutineScope.launch {
            firmwareDownloading.downloadFirmware(
                publicKeyBytes, firmwareVersion, hardwareVersion, callback,
            )
        }
    }
}

package com.alraria.mobilesdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.RuntimeEnvironment
import com.alraria.mobilesdk.adapter.backend.ApiClientAdapter
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import com.alraria.mobilesdk.api.OperatingDeviceActivating
import com.alraria.mobilesdk.api.model.Invitation
import com.alraria.mobilesdk.api.model.InvitationCode
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysConfig
import com.alraria.mobilesdk.config.module.getBackendModule
import com.alraria.mobilesdk.config.module.getMobileKeysModule
import com.alraria.mobilesdk.config.module.getDatabaseModule
import com.alraria.mobilesdk.config.module.getDeviceModule
import com.alraria.mobilesdk.config.module.getServiceModule
import com.alraria.mobilesdk.config.module.getThingRpcModule
import com.alraria.mobilesdk.config.module.getUseCaseModule
import com.alraria.mobilesdk.spi.ClientCertificateFetchingPort
import com.alraria.mobilesdk.spi.EndpointSetupPort
import com.alraria.platform.client.infrastructure.ApiClient
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicReference
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import standin.keystore.AndroidKeyStoreStandIn
import stubserver.MobileRoutes
import stubserver.MobileState
import stubserver.StubServer

/**
 * Starts the SDK's Koin graph as KoinModulesInitializer does (context, WorkManager's Koin factory,
 * the device, backend, database, ThingRPC, service and use-case modules) for a Robolectric test,
 * against the replacement server's /mobile routes.
 *
 * The mobile-keys module is the SDK's own (getMobileKeysModule, on the mobile keys that
 * MobileKeysApi.initialize builds, started as ApiProvider starts them through MobileKeysAdapter); two
 * of its ports stand in here, because the real ones need the mobile keys' vault, which is not loaded
 * in this build (its store is not in the build, and its session codec stops at hidden keys):
 * - EndpointSetupPort: the endpoint set-up answers the endpoint id the mobile keys would have
 *   (the real EndpointSetupAdapter also calls the mobile keys off the main thread, which they refuse);
 * - ClientCertificateFetchingPort: the client certificate is taken as present (the real one reads it
 *   from the vault).
 */
object SdkTestSupport {
    val server: StubServer by lazy {
        StubServer.shared().also {
            ApiClient.builder.sslSocketFactory(it.sslContext().socketFactory, it.trustManager())
        }
    }
    val state: MobileState by lazy { MobileRoutes.state(server) }
    val basePath: String get() = server.baseUrl() + "/mobile"
    private var interceptorsSet = false
    private var workManagerStarted = false

    const val ENDPOINT_ID = 7

    private val mobileKeysPorts = module {
        single<EndpointSetupPort> {
            object : EndpointSetupPort {
                override fun setupEndpoint(invitationCode: String) = ENDPOINT_ID
            }
        }
        single<ClientCertificateFetchingPort> {
            object : ClientCertificateFetchingPort {
                override fun fetch(retryCount: Int, retryInterval: Long) {}
            }
        }
    }

    fun context(): Context = RuntimeEnvironment.getApplication()

    fun startSdk() {
        AndroidKeyStoreStandIn.install()
        server
        ApiClient.accessToken = null
        val context = context()
        // Robolectric leaves the application's processName null once the manifest's <application>
        // holds a <meta-data> (the maps library's Play services version); the platform gives it the
        // package name, and WorkManager runs no work in what it then takes for a secondary process.
        if (context.applicationInfo.processName == null) context.applicationInfo.processName = context.packageName
        // The app's beat check (MyApplication) may have started the SDK's Koin in an earlier test of this JVM.
        stopKoin()
        startKoin {
            androidContext(context)
            // WorkManager keeps its instance for the JVM: its Koin factory is set once, and resolves
            // the workers from the Koin graph running when a work runs (one the app's beat check set up
            // in an earlier test is dropped first).
            if (!workManagerStarted) {
                WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
                WorkManagerImpl.setDelegate(null)
                workManagerFactory()
                workManagerStarted = true
            }
            modules(getMobileKeysModule(MobileKeysConfig("com.alraria.mobilesdk", "1.0.0")), getDeviceModule(), getBackendModule(),
                getDatabaseModule(), getThingRpcModule(), getServiceModule(), getUseCaseModule(), mobileKeysPorts)
        }
        get<MobileKeysAdapter>().initialize()
        if (!interceptorsSet) {
            get<ApiClientAdapter>().setupInterceptors("1.0")
            interceptorsSet = true
        }
    }

    fun stopSdk() = stopKoin()

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Runs a job off the main thread, as ApiProvider launches them on Dispatchers.IO. */
    fun <T> onIo(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * The upload works need a connected network, which WorkManager takes as validated: Robolectric's
     * default network is not, so it is marked validated on the connectivity service WorkManager
     * watches (that of the context it was first set up with).
     */
    fun validatedNetwork() {
        val workContext = (WorkManager.getInstance(context()) as WorkManagerImpl).applicationContext
        val connectivity = workContext.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    /** Activates this phone with a new invitation of the system, as a new caller would; the client's id. */
    fun activate(system: MobileState.SystemEntry): UUID {
        val code = "INVT-" + UUID.randomUUID().toString().substring(0, 4).uppercase() + "-0000-0000"
        state.addInvitation(code, system.id)
        val result = AtomicReference<OperatingDeviceActivating.Result>()
        onIo { get<OperatingDeviceActivating>().activateOperatingDevice(Invitation(InvitationCode(code), server.baseUrl()), result::set) }
        check(result.get() is OperatingDeviceActivating.Result.OperatingDeviceActivated) { "activation: ${result.get()}" }
        return get<ClientCredentialsContext>().get().userId
    }
}

package com.alraria.mobilesdk.config

import android.content.Context
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysConfig
import com.alraria.mobilesdk.config.module.backendModule
import com.alraria.mobilesdk.config.module.deviceModule
import com.alraria.mobilesdk.config.module.getDatabaseModule
import com.alraria.mobilesdk.config.module.getMobileKeysModule
import com.alraria.mobilesdk.config.module.serviceModule
import com.alraria.mobilesdk.config.module.thingRpcModule
import com.alraria.mobilesdk.config.module.useCaseModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.KoinApplication

/**
 * Applied to the KoinApplication during startup to register the context, the worker factory and
 * every module.
 */
internal class KoinModulesInitializer(
    private val applicationContext: Context,
    private val provider: ApiProvider
) : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication) {
        with(koinApplication) {
            // Registers the application Context so module definitions can resolve it.
            androidContext(applicationContext)
            // Installs Koin's worker factory so WorkManager workers receive dependencies from
            // these modules.
            workManagerFactory()
            // Caller-supplied modules come last. Where overriding is allowed, they replace
            // built-in definitions of the same type and qualifier. An empty array adds nothing.
            modules(
                getMobileKeysModule(
                    MobileKeysConfig(
                        provider.config.id,
                        provider.config.description
                    )
                ),
                deviceModule,
                backendModule,
                getDatabaseModule(),
                thingRpcModule,
                serviceModule,
                useCaseModule,
                *provider.additionalModules
            )
        }
    }
}

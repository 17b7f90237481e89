/*
 * Configures a KoinApplication for the SDK by binding the Android context, installing Koin's
 * WorkManager factory and loading the built-in modules followed by any extra ones from the
 * ApiProvider. Because it is a (KoinApplication) -> Unit, an instance can be passed wherever Koin
 * expects an application declaration block.
 */
package com.alraria.mobilesdk.config

import android.content.Context
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysConfig
import com.alraria.mobilesdk.config.module.getBackendModule
import com.alraria.mobilesdk.config.module.getDatabaseModule
import com.alraria.mobilesdk.config.module.getDeviceModule
import com.alraria.mobilesdk.config.module.getMobileKeysModule
import com.alraria.mobilesdk.config.module.getServiceModule
import com.alraria.mobilesdk.config.module.getThingRpcModule
import com.alraria.mobilesdk.config.module.getUseCaseModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.KoinApplication

internal class KoinModulesInitializer(
    private val applicationContext: Context,
    private val provider: ApiProvider
) : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication) {
        with(koinApplication) {
            // Registers the context so module definitions can obtain it through Koin's
            // androidContext().
            androidContext(applicationContext)
            workManagerFactory()
            // Extra modules from the provider are loaded last, and an empty array loads only the
            // seven built-in ones.
            modules(
                getMobileKeysModule(
                    MobileKeysConfig(
                        provider.config.id,
                        provider.config.description
                    )
                ),
                getDeviceModule(),
                getBackendModule(),
                getDatabaseModule(),
                getThingRpcModule(),
                getServiceModule(),
                getUseCaseModule(),
                *provider.additionalModules
            )
        }
    }
}

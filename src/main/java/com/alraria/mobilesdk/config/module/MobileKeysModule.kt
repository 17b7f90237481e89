/*
 * Builds a Koin module that registers the mobile keys SDK and its adapters as singletons, all
 * driven by one caller-supplied config. The SDK objects come from its static getInstance, and each
 * adapter gets its collaborators from the container by type. A single ConnectionCallbackContext is
 * shared by the scanning, connecting and handover adapters. A single LockConnectionTrigger is
 * shared by MobileKeysAdapter and LockConnectingAdapter. Context is not declared here, so another
 * loaded module must provide it.
 */
package com.alraria.mobilesdk.config.module

import android.content.Context
import com.alraria.mobilesdk.adapter.mobilekeys.ClientCertificateFetchingAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.ConnectionCallbackContext
import com.alraria.mobilesdk.adapter.mobilekeys.EndpointSetupAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.LockConnectingAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.LockConnectionTrigger
import com.alraria.mobilesdk.adapter.mobilekeys.LockScanningAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysConfig
import com.alraria.mobilesdk.adapter.mobilekeys.firmware.BluetoothCallback
import com.alraria.mobilesdk.adapter.mobilekeys.firmware.BluetoothHandoverAdapter
import com.alraria.mobilesdk.spi.AdvertisingLocksObservingPort
import com.alraria.mobilesdk.spi.CachedScannedLockClearingPort
import com.alraria.mobilesdk.spi.ClientCertificateFetchingPort
import com.alraria.mobilesdk.spi.CloseGattOnHandoverSettingPort
import com.alraria.mobilesdk.spi.EndpointSetupPort
import com.alraria.mobilesdk.spi.GattClearingPort
import com.alraria.mobilesdk.spi.LockConnectingPort
import com.alraria.mobilesdk.spi.LockScanningPort
import com.alraria.mobilesdk.spi.ReceiverUnregistrationPort
import com.alraria.mobilesdk.spi.StopScanningPort
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import org.koin.core.annotation.KoinReflectAPI
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.binds
import org.koin.dsl.module

@KoinReflectAPI
fun getMobileKeysModule(config: MobileKeysConfig): Module = module {
    // The config is captured from the function argument, so each call yields a module bound to
    // that config.
    single<MobileKeysConfig> { config }
    
    single<MobileKeysApi> { MobileKeysApi.getInstance() }
    
    single<MobileKeys> { MobileKeysApi.getInstance().mobileKeys }
    single { ConnectionCallbackContext() }
    // Each constructor argument of BluetoothCallback is resolved by type from the container.
    singleOf(::BluetoothCallback)
    
    single { 
        // Needs BluetoothHandoverAdapter by its concrete type, which the binding below provides.
        MobileKeysAdapter(
            get<Context>(),
            get<MobileKeysConfig>(),
            get<MobileKeysApi>(),
            get<BluetoothHandoverAdapter>(),
            get<LockConnectionTrigger>()
        )
    }
    
    single<EndpointSetupPort> {
        EndpointSetupAdapter(
            get<MobileKeys>()
        )
    }
    
    single { LockConnectionTrigger() }
    
    single<ClientCertificateFetchingPort> {
        ClientCertificateFetchingAdapter(
            get<MobileKeys>()
        )
    }

    // One instance is registered under four port types, so starting scans, stopping them,
    // observing locks and clearing the cache all act on the same scanner state.
    single { 
        LockScanningAdapter(
            get<Context>(),
            get<MobileKeysApi>(),
            get<ConnectionCallbackContext>()
        )
    } binds arrayOf(
        LockScanningPort::class,
        StopScanningPort::class,
        AdvertisingLocksObservingPort::class,
        CachedScannedLockClearingPort::class
    )
    
    single { 
        LockConnectingAdapter(
            get<Context>(),
            get<ConnectionCallbackContext>(),
            get<LockConnectionTrigger>()
        )
    } binds arrayOf(
        LockConnectingPort::class,
        ReceiverUnregistrationPort::class
    )
    
    // The same instance serves both GATT ports and is also resolvable by its own class for
    // MobileKeysAdapter.
    single { 
        BluetoothHandoverAdapter(
            get<BluetoothCallback>(),
            get<ConnectionCallbackContext>()
        )
    } binds arrayOf(
        GattClearingPort::class,
        CloseGattOnHandoverSettingPort::class,
        BluetoothHandoverAdapter::class
    )
}

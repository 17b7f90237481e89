/*
 * Builds a Koin module that wires every backend adapter to the port interface the rest of the SDK
 * asks for, plus the two context types that adapters take in their constructors. Each `single` is
 * created lazily on its first resolution and then reused, so each type has one shared instance per
 * Koin container. Constructor arguments come from `get()`, which resolves by parameter type when
 * the instance is created. Declaration order therefore does not matter, but every requested type
 * must be declared in some loaded module or resolution fails at runtime.
 */
package com.alraria.mobilesdk.config.module

import com.alraria.mobilesdk.adapter.backend.AccessFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.ApiClientAdapter
import com.alraria.mobilesdk.adapter.backend.AuditLogSendingAdapter
import com.alraria.mobilesdk.adapter.backend.CertificateIssuingAdapter
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsSharedPreferencesContext
import com.alraria.mobilesdk.adapter.backend.ClientRegistrationAdapter
import com.alraria.mobilesdk.adapter.backend.EnvironmentUrlSettingAdapter
import com.alraria.mobilesdk.adapter.backend.FirmwareCheckAdapter
import com.alraria.mobilesdk.adapter.backend.FirmwareDownloadAdapter
import com.alraria.mobilesdk.adapter.backend.LockCertificateFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.LockCertificatesFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.LockRegistrationAdapter
import com.alraria.mobilesdk.adapter.backend.RegistrableLockFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.SequenceFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.ServerContext
import com.alraria.mobilesdk.adapter.backend.ServerSharedPreferencesContext
import com.alraria.mobilesdk.adapter.backend.SignedTimeFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.SystemFetchingAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.firmware.FirmwareUpdateAdapter
import com.alraria.mobilesdk.spi.AccessFetchingPort
import com.alraria.mobilesdk.spi.AuditLogSendingPort
import com.alraria.mobilesdk.spi.CertificateIssuingPort
import com.alraria.mobilesdk.spi.ClientAuthenticatorSetupPort
import com.alraria.mobilesdk.spi.ClientRegistrationPort
import com.alraria.mobilesdk.spi.EnvironmentUrlSettingPort
import com.alraria.mobilesdk.spi.FirmwareCheckPort
import com.alraria.mobilesdk.spi.FirmwareDownloadPort
import com.alraria.mobilesdk.spi.FirmwareUpdatePort
import com.alraria.mobilesdk.spi.LockCertificateFetchingPort
import com.alraria.mobilesdk.spi.LockCertificatesFetchingPort
import com.alraria.mobilesdk.spi.LockRegistrationPort
import com.alraria.mobilesdk.spi.RegistrableLockFetchingPort
import com.alraria.mobilesdk.spi.SequenceFetchingPort
import com.alraria.mobilesdk.spi.SignedTimeFetchingPort
import com.alraria.mobilesdk.spi.SystemFetchingPort

import org.koin.core.annotation.KoinReflectAPI
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Dependency Injection module for access to the backend.
 */
@KoinReflectAPI
fun getBackendModule() = module {
    // One ApiClientAdapter instance is registered and made resolvable both as
    // ClientAuthenticatorSetupPort and as its concrete class, so both lookups return that same
    // object.
    single { ApiClientAdapter(get()) }.binds(
        arrayOf(
            ClientAuthenticatorSetupPort::class,
            ApiClientAdapter::class,
        ),
    )
    // The type argument in `single<Port>` makes the port the only registered type, so asking Koin
    // for the concrete EnvironmentUrlSettingAdapter would not resolve.
    single<EnvironmentUrlSettingPort> { EnvironmentUrlSettingAdapter(get()) }
    // The two context singletons are registered only under their interface types; adapters that
    // need them receive them through `get()`.
    single<ClientCredentialsContext> { ClientCredentialsSharedPreferencesContext(get()) }
    single<ServerContext> { ServerSharedPreferencesContext(get()) }
    // Unlike the `single<Port>` form, `single { ... }.bind<Port>()` keeps the concrete adapter
    // class as the primary type and adds the port as a secondary one, so either type resolves to
    // the same instance.
    single { ClientRegistrationAdapter(get(), get()) }.bind<ClientRegistrationPort>()
    single<SystemFetchingPort> { SystemFetchingAdapter(get()) }
    single { LockRegistrationAdapter(get(), get()) }.bind<LockRegistrationPort>()
    single<AccessFetchingPort> { AccessFetchingAdapter(get(), get()) }
    single<RegistrableLockFetchingPort> { RegistrableLockFetchingAdapter(get()) }
    single { SignedTimeFetchingAdapter(get(), get()) }.bind<SignedTimeFetchingPort>()
    single<AuditLogSendingPort> { AuditLogSendingAdapter(get()) }
    single { SequenceFetchingAdapter(get(), get()) }.bind<SequenceFetchingPort>()
    single<FirmwareCheckPort> { FirmwareCheckAdapter(get()) }
    single<FirmwareDownloadPort> { FirmwareDownloadAdapter(get(), get(), get()) }
    // All seven arguments are resolved by type at first use; if one of them is not declared in any
    // loaded module, Koin fails at that first resolution.
    single<FirmwareUpdatePort> { FirmwareUpdateAdapter(get(), get(), get(), get(), get(), get(), get()) }
    single<CertificateIssuingPort> { CertificateIssuingAdapter(get()) }
    single<LockCertificateFetchingPort> { LockCertificateFetchingAdapter(get()) }
    single<LockCertificatesFetchingPort> { LockCertificatesFetchingAdapter(get()) }
}

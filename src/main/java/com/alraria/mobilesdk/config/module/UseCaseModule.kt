/*
 * Builds the Koin module that registers each SDK use case as a singleton under the public API
 * interface callers request, while the core services and SPI ports they depend on come from other
 * modules in the same graph. Each definition resolves its constructor arguments with get() when
 * the singleton is first created, so a missing service or port binding fails at that point. One
 * discovery instance serves two interfaces, and the connecting use case resolves its dependencies
 * into named locals before building it.
 */
package com.alraria.mobilesdk.config.module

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
import com.alraria.mobilesdk.core.service.ICertificateInstallingService
import com.alraria.mobilesdk.core.service.ICertificateIssuingService
import com.alraria.mobilesdk.core.service.ICertificatePollingService
import com.alraria.mobilesdk.core.service.ILockConnectingService
import com.alraria.mobilesdk.core.service.ILockLoginService
import com.alraria.mobilesdk.core.service.ILockScanningService
import com.alraria.mobilesdk.core.usecases.AccessFetchingUseCase
import com.alraria.mobilesdk.core.usecases.ClaimableLocksFetchingUseCase
import com.alraria.mobilesdk.core.usecases.FirmwareCheckUseCase
import com.alraria.mobilesdk.core.usecases.FirmwareDownloadUseCase
import com.alraria.mobilesdk.core.usecases.FirmwareUpdateUseCase
import com.alraria.mobilesdk.core.usecases.LockClaimingUseCase
import com.alraria.mobilesdk.core.usecases.LockConnectingUseCase
import com.alraria.mobilesdk.core.usecases.LockDisconnectingUseCase
import com.alraria.mobilesdk.core.usecases.LockDiscoveryUseCase
import com.alraria.mobilesdk.core.usecases.LockEventListeningUseCase
import com.alraria.mobilesdk.core.usecases.LockKeepAliveUseCase
import com.alraria.mobilesdk.core.usecases.LockLockingUseCase
import com.alraria.mobilesdk.core.usecases.LockUnlockingUseCase
import com.alraria.mobilesdk.core.usecases.OperatingDeviceActivatingUseCase
import com.alraria.mobilesdk.spi.AccessPublicKeyBytesRetrievalPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockCertificateByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockInfoFetchingPort
import com.alraria.mobilesdk.spi.LockSessionClosingPort
import com.alraria.mobilesdk.spi.LockSessionPort
import com.alraria.mobilesdk.spi.ReceiverUnregistrationPort
import org.koin.core.annotation.KoinReflectAPI
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Opting into this annotation makes the function itself require opt-in, so any code that calls
 * getUseCaseModule must also opt into KoinReflectAPI.
 */
@KoinReflectAPI
fun getUseCaseModule() = module {
    // single with a type argument registers the instance under the interface alone, so resolving
    // the concrete LockUnlockingUseCase type would fail; each bare get() is matched to its
    // parameter by type inference.
    single<LockUnlocking> { LockUnlockingUseCase(get()) }
    single<LockLocking> { LockLockingUseCase(get()) }
    // All eight arguments are found by parameter type, so reordering the constructor's parameters
    // needs no change here unless two of them share a type.
    single<LockClaiming> { LockClaimingUseCase(get(), get(), get(), get(), get(), get(), get(), get()) }
    single<ClaimableLocksFetching> { ClaimableLocksFetchingUseCase(get(), get()) }
    single<AccessFetching> { AccessFetchingUseCase(get(), get(), get(), get(), get()) }
    single<OperatingDeviceActivating> { OperatingDeviceActivatingUseCase(get(), get(), get(), get(), get(), get()) }
    // With no type argument the singleton is keyed by LockDiscoveryUseCase itself, and binds adds
    // both interfaces as extra keys, so starting and stopping discovery reach one shared instance
    // and its state.
    single { LockDiscoveryUseCase(get(), get(), get(), get(), get()) } binds arrayOf(LockDiscoveryStarting::class, LockDiscoveryStopping::class)
    single<LockDisconnecting> { LockDisconnectingUseCase(get(), get(), get()) }
    single<LockKeepAlive> { LockKeepAliveUseCase(get()) }
    single<LockEventListening> { LockEventListeningUseCase(get()) }
    // singleOf takes the constructor reference and resolves every parameter from the graph, while
    // bind adds the interface as a second key alongside the concrete class.
    singleOf(::FirmwareCheckUseCase) bind FirmwareCheck::class
    singleOf(::FirmwareDownloadUseCase) bind FirmwareDownload::class
    singleOf(::FirmwareUpdateUseCase) bind FirmwareUpdate::class

    single<LockConnecting> {
        // Dependencies are resolved in this order, then passed in constructor order
        val lockConnectingService: ILockConnectingService = get()
        // The explicit type on each local is what fixes the type get() looks up; without it the
        // call could not be inferred.
        val accessPublicKeyBytesRetrievalPort: AccessPublicKeyBytesRetrievalPort = get()
        val lockSessionPort: LockSessionPort = get()
        val lockLoginService: ILockLoginService = get()
        val lockInfoFetchingPort: LockInfoFetchingPort = get()
        val lockIdRetrievalPort: LockIdRetrievalPort = get()
        val lockCertificateByLockIdRetrievalPort: LockCertificateByLockIdRetrievalPort = get()
        val certificateIssuingService: ICertificateIssuingService = get()
        val certificatePollingService: ICertificatePollingService = get()
        val certificateInstallingService: ICertificateInstallingService = get()
        val lockScanningService: ILockScanningService = get()
        val eventSendingPort: EventSendingPort = get()
        val lockSessionClosingPort: LockSessionClosingPort = get()
        val receiverUnregistrationPort: ReceiverUnregistrationPort = get()
        // The closing and unregistration ports are resolved last but passed fourth and fifth; the
        // distinct declared types of the locals let the compiler reject arguments placed in the
        // wrong position.
        LockConnectingUseCase(
            lockConnectingService,
            accessPublicKeyBytesRetrievalPort,
            lockSessionPort,
            lockSessionClosingPort,
            receiverUnregistrationPort,
            lockLoginService,
            lockInfoFetchingPort,
            lockIdRetrievalPort,
            lockCertificateByLockIdRetrievalPort,
            certificateIssuingService,
            certificatePollingService,
            certificateInstallingService,
            lockScanningService,
            eventSendingPort
        )
    }
}

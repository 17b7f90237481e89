/*
 * Registers the SDK's lock, certificate and audit-log services as Koin singletons, each built from
 * ports it looks up in the container by type. None of the ports are declared here, so every port
 * type requested below must come from a module loaded alongside this one. If one is absent, the
 * error only appears when a service that needs it is first resolved. The only service-to-service
 * link is the issuing service taking the polling service from this same module. Most services are
 * registered under an interface, but five are registered only under their concrete class.
 */
package com.alraria.mobilesdk.config.module

import com.alraria.mobilesdk.core.service.AuditLogCollectingService
import com.alraria.mobilesdk.core.service.AuditLogDeletingService
import com.alraria.mobilesdk.core.service.AuditLogSendingService
import com.alraria.mobilesdk.core.service.AuditLogSequenceNumberRefreshingService
import com.alraria.mobilesdk.core.service.CertificateFetchingService
import com.alraria.mobilesdk.core.service.CertificateInstallingService
import com.alraria.mobilesdk.core.service.CertificateIssuingService
import com.alraria.mobilesdk.core.service.CertificatePollingService
import com.alraria.mobilesdk.core.service.ICertificateFetchingService
import com.alraria.mobilesdk.core.service.ICertificateInstallingService
import com.alraria.mobilesdk.core.service.ICertificateIssuingService
import com.alraria.mobilesdk.core.service.ICertificatePollingService
import com.alraria.mobilesdk.core.service.ILockClaimingService
import com.alraria.mobilesdk.core.service.ILockConnectingService
import com.alraria.mobilesdk.core.service.ILockLoginService
import com.alraria.mobilesdk.core.service.ILockScanningService
import com.alraria.mobilesdk.core.service.LockClaimingService
import com.alraria.mobilesdk.core.service.LockConnectingService
import com.alraria.mobilesdk.core.service.LockLoginService
import com.alraria.mobilesdk.core.service.LockRegistrationSendingService
import com.alraria.mobilesdk.core.service.LockScanningService
import com.alraria.mobilesdk.spi.AccessFetchingPort
import com.alraria.mobilesdk.spi.AccessSavingPort
import com.alraria.mobilesdk.spi.AdvertisingLocksObservingPort
import com.alraria.mobilesdk.spi.AuditLogCollectingPort
import com.alraria.mobilesdk.spi.AuditLogEntryIdDeletingPort
import com.alraria.mobilesdk.spi.AuditLogLockIdDeletingPort
import com.alraria.mobilesdk.spi.AuditLogRetrievalPort
import com.alraria.mobilesdk.spi.AuditLogSavingPort
import com.alraria.mobilesdk.spi.AuditLogSendingPort
import com.alraria.mobilesdk.spi.AuditLogUploadingPort
import com.alraria.mobilesdk.spi.CachedScannedLockClearingPort
import com.alraria.mobilesdk.spi.CertificateIssuingPort
import com.alraria.mobilesdk.spi.CertificateRekeyingCheckingPort
import com.alraria.mobilesdk.spi.CsrSavingPort
import com.alraria.mobilesdk.spi.CsrUploadingPort
import com.alraria.mobilesdk.spi.EventListeningPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.LockAuditLogDeletingPort
import com.alraria.mobilesdk.spi.LockCertificateDeletingPort
import com.alraria.mobilesdk.spi.LockCertificateFetchingPort
import com.alraria.mobilesdk.spi.LockCertificateInjectingPort
import com.alraria.mobilesdk.spi.LockCertificateSavingPort
import com.alraria.mobilesdk.spi.LockCertificatesDeletingPort
import com.alraria.mobilesdk.spi.LockCertificatesFetchingPort
import com.alraria.mobilesdk.spi.LockConnectingPort
import com.alraria.mobilesdk.spi.LockCsrSigningPort
import com.alraria.mobilesdk.spi.LockLoginPort
import com.alraria.mobilesdk.spi.LockRegistrationDeletingPort
import com.alraria.mobilesdk.spi.LockRegistrationPort
import com.alraria.mobilesdk.spi.LockRegistrationRetrievalPort
import com.alraria.mobilesdk.spi.LockSessionsClosingPort
import com.alraria.mobilesdk.spi.LockTimeFetchingPort
import com.alraria.mobilesdk.spi.LockTimeSavingPort
import com.alraria.mobilesdk.spi.SequenceFetchingPort
import com.alraria.mobilesdk.spi.SequenceReplacingPort
import com.alraria.mobilesdk.spi.SequenceRetrievalPort
import com.alraria.mobilesdk.spi.SignedTimeFetchingPort
import org.koin.core.annotation.KoinReflectAPI
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

// Builds a new module of root-scoped singletons on every call.
@KoinReflectAPI
fun getServiceModule(): Module = module {
    // The login service is bound only to ILockLoginService, so callers must request the interface.
    // Asking for LockLoginService directly finds no definition.
    single<ILockLoginService> { LockLoginService(get<LockLoginPort>(), get<LockTimeFetchingPort>(), get<SignedTimeFetchingPort>(), get<LockTimeSavingPort>(), get<EventSendingPort>()) }
    // singleOf resolves each constructor parameter of LockClaimingService by its declared type.
    // bind then adds ILockClaimingService as a second key, so the class and the interface both
    // return the same single instance.
    singleOf(::LockClaimingService) bind ILockClaimingService::class
    // The polling service is fetched here at creation time, not at declaration time. That is why
    // it can be declared below this block. Issuing and any other user of
    // ICertificatePollingService therefore share one polling instance.
    single<ICertificateIssuingService> {
        CertificateIssuingService(
            get<LockLoginPort>(),
            get<LockCsrSigningPort>(),
            get<CertificateIssuingPort>(),
            get<CsrSavingPort>(),
            get<ICertificatePollingService>(),
            get<CertificateRekeyingCheckingPort>(),
            get<CsrUploadingPort>(),
            get<EventSendingPort>()
        )
    }
    // Besides the lock certificate fetching port, polling also reads and saves access data. It
    // gets the same EventSendingPort instance as every other service that requests that type.
    single<ICertificatePollingService> {
        CertificatePollingService(
            get<LockCertificateFetchingPort>(),
            get<EventSendingPort>(),
            get<AccessFetchingPort>(),
            get<AccessSavingPort>())
    }
    // Installing takes the login port, the certificate inject and delete ports, and the cached
    // scanned lock clearing port.
    single<ICertificateInstallingService> {
        CertificateInstallingService(
            get<LockLoginPort>(),
            get<LockCertificateInjectingPort>(),
            get<LockCertificateDeletingPort>(),
            get<EventSendingPort>(),
            get<CachedScannedLockClearingPort>()
        )
    }
    // This and the next four services are keyed by their concrete class. Callers must request
    // exactly that class, because no interface is bound for them.
    single<AuditLogSendingService> { AuditLogSendingService(get<AuditLogRetrievalPort>(), get<AuditLogSendingPort>(), get<AuditLogEntryIdDeletingPort>(), get<EventSendingPort>()) }
    // Deletion takes both the event sending port and the event listening port.
    single<AuditLogDeletingService> {
        AuditLogDeletingService(
            get<SequenceRetrievalPort>(),
            get<LockAuditLogDeletingPort>(),
            get<AuditLogLockIdDeletingPort>(),
            get<EventSendingPort>(),
            get<EventListeningPort>()
        )
    }
    // The refreshing service gets the sequence fetch and replace ports and listens for events
    // through EventListeningPort.
    single<AuditLogSequenceNumberRefreshingService> {
        AuditLogSequenceNumberRefreshingService(
            get<SequenceFetchingPort>(),
            get<SequenceReplacingPort>(),
            get<EventListeningPort>()
        )
    }
    // The registration sender takes only storage and registration ports; unlike most services
    // here, it gets no event port.
    single<LockRegistrationSendingService> {
        LockRegistrationSendingService(
            get<LockRegistrationRetrievalPort>(),
            get<LockRegistrationDeletingPort>(),
            get<LockRegistrationPort>()
        )
    }
    // Collection is wired to the collect, save and upload audit-log ports plus event listening.
    single<AuditLogCollectingService> {
        AuditLogCollectingService(
            get<AuditLogCollectingPort>(),
            get<AuditLogSavingPort>(),
            get<EventListeningPort>(),
            get<AuditLogUploadingPort>()
        )
    }

    // Connecting pairs the connect port with the port that closes lock sessions, both resolved
    // when the service is first requested.
    single<ILockConnectingService> {
        LockConnectingService(
            get<LockConnectingPort>(),
            get<LockSessionsClosingPort>()
        )
    }
    // Scanning depends on a single port, the observer of advertising locks.
    single<ILockScanningService> { LockScanningService(get<AdvertisingLocksObservingPort>()) }
    // Certificate fetching gets the plural fetch port and the plural delete port, plus the
    // single-certificate saving port.
    single<ICertificateFetchingService> { CertificateFetchingService(get<LockCertificatesFetchingPort>(), get<LockCertificateSavingPort>(), get<LockCertificatesDeletingPort>()) }
}

/*
 * Builds the Koin module that connects the SDK's port interfaces to their Android adapters, so
 * code that depends on a port receives the matching adapter. Most adapters are singletons, created
 * once per Koin container and reused by every consumer. Where one adapter class implements several
 * ports, it is bound to all of them, so each of those ports returns the same instance and shares
 * its state. The two workers are built fresh for each job, combining per-job WorkerParameters with
 * singletons resolved from this module and others.
 */
package com.alraria.mobilesdk.config.module

import androidx.work.WorkerParameters
import com.alraria.mobilesdk.adapter.android.AccessRetrievalAdapter
import com.alraria.mobilesdk.adapter.android.AccessSavingAdapter
import com.alraria.mobilesdk.adapter.android.AuditLogDeletingAdapter
import com.alraria.mobilesdk.adapter.android.AuditLogRetrievalAdapter
import com.alraria.mobilesdk.adapter.android.AuditLogSavingAdapter
import com.alraria.mobilesdk.adapter.android.AuditLogUploadingAdapter
import com.alraria.mobilesdk.adapter.android.CsrRoomAdapter
import com.alraria.mobilesdk.adapter.android.CsrUploadingAdapter
import com.alraria.mobilesdk.adapter.android.EventAdapter
import com.alraria.mobilesdk.adapter.android.FirmwareFetchingAdapter
import com.alraria.mobilesdk.adapter.android.FirmwareSavingAdapter
import com.alraria.mobilesdk.adapter.android.LockCertificateRoomAdapter
import com.alraria.mobilesdk.adapter.android.LockInfoRetrievalAdapter
import com.alraria.mobilesdk.adapter.android.LockRegistrationDeletingAdapter
import com.alraria.mobilesdk.adapter.android.LockRegistrationRetrievalAdapter
import com.alraria.mobilesdk.adapter.android.LockRegistrationSavingAdapter
import com.alraria.mobilesdk.adapter.android.PermissionCheckingAdapter
import com.alraria.mobilesdk.adapter.android.SequenceReplacingAdapter
import com.alraria.mobilesdk.adapter.android.SequenceRetrievalAdapter
import com.alraria.mobilesdk.adapter.android.TimerAdapter
import com.alraria.mobilesdk.adapter.android.workmanager.AuditLogUploadWorker
import com.alraria.mobilesdk.adapter.android.workmanager.CsrUploadWorker
import com.alraria.mobilesdk.spi.AccessPublicKeyBytesRetrievalPort
import com.alraria.mobilesdk.spi.AccessRetrievalPort
import com.alraria.mobilesdk.spi.AccessSavingPort
import com.alraria.mobilesdk.spi.AuditLogByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.AuditLogEntryIdDeletingPort
import com.alraria.mobilesdk.spi.AuditLogLockIdDeletingPort
import com.alraria.mobilesdk.spi.AuditLogRetrievalPort
import com.alraria.mobilesdk.spi.AuditLogSavingPort
import com.alraria.mobilesdk.spi.AuditLogUploadingPort
import com.alraria.mobilesdk.spi.CsrByCertificateIdRetrievalPort
import com.alraria.mobilesdk.spi.CsrDeletingPort
import com.alraria.mobilesdk.spi.CsrSavingPort
import com.alraria.mobilesdk.spi.CsrUploadingPort
import com.alraria.mobilesdk.spi.EventListeningPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.FirmwareFetchingPort
import com.alraria.mobilesdk.spi.FirmwareSavingPort
import com.alraria.mobilesdk.spi.LockCertificateByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockCertificateDeletingPort
import com.alraria.mobilesdk.spi.LockCertificateRetrievalPort
import com.alraria.mobilesdk.spi.LockCertificateSavingPort
import com.alraria.mobilesdk.spi.LockCertificatesDeletingPort
import com.alraria.mobilesdk.spi.LockIdRetrievalPort
import com.alraria.mobilesdk.spi.LockNameRetrievalPort
import com.alraria.mobilesdk.spi.LockRegistrationDeletingPort
import com.alraria.mobilesdk.spi.LockRegistrationRetrievalPort
import com.alraria.mobilesdk.spi.LockRegistrationSavingPort
import com.alraria.mobilesdk.spi.PermissionCheckingPort
import com.alraria.mobilesdk.spi.SequenceReplacingPort
import com.alraria.mobilesdk.spi.SequenceRetrievalPort
import com.alraria.mobilesdk.spi.TimerStartingPort
import com.alraria.mobilesdk.spi.TimerStoppingPort
import org.koin.androidx.workmanager.dsl.worker
import org.koin.core.annotation.KoinReflectAPI
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.binds
import org.koin.dsl.module

@KoinReflectAPI
fun getDeviceModule() = module {
    // Registering with single<Port> exposes the adapter only under the port type, so a get()
    // asking for PermissionCheckingAdapter itself would not resolve. The inner get() takes its
    // type from the adapter's constructor parameter.
    single<PermissionCheckingPort> { PermissionCheckingAdapter(get()) }

    single<AccessSavingPort> { AccessSavingAdapter(get()) }

    // singleOf resolves every constructor parameter with get(). binds adds the two ports as extra
    // types for the same instance, so asking for either port returns one shared
    // AccessRetrievalAdapter.
    singleOf(::AccessRetrievalAdapter) binds arrayOf(
        AccessRetrievalPort::class,
        AccessPublicKeyBytesRetrievalPort::class
    )

    single<AuditLogSavingPort> { AuditLogSavingAdapter(get()) }

    // Both audit-log lookup ports share this one instance, so a change to its constructor
    // dependencies affects both.
    singleOf(::AuditLogRetrievalAdapter) binds arrayOf(
        AuditLogByLockIdRetrievalPort::class,
        AuditLogRetrievalPort::class
    )

    single<SequenceRetrievalPort> { SequenceRetrievalAdapter(get()) }

    single<SequenceReplacingPort> { SequenceReplacingAdapter(get()) }

    // Lock id and lock name lookups come from one LockInfoRetrievalAdapter instance.
    singleOf(::LockInfoRetrievalAdapter) binds arrayOf(
        LockIdRetrievalPort::class,
        LockNameRetrievalPort::class
    )

    singleOf(::AuditLogDeletingAdapter) binds arrayOf(
        AuditLogEntryIdDeletingPort::class,
        AuditLogLockIdDeletingPort::class
    )

    single<LockRegistrationSavingPort> { LockRegistrationSavingAdapter(get()) }

    single<LockRegistrationDeletingPort> { LockRegistrationDeletingAdapter(get()) }

    single<LockRegistrationRetrievalPort> { LockRegistrationRetrievalAdapter(get()) }

    single<FirmwareFetchingPort> { FirmwareFetchingAdapter(get()) }

    single<FirmwareSavingPort> { FirmwareSavingAdapter(get()) }

    // All five certificate ports resolve to a single LockCertificateRoomAdapter, so saving,
    // reading and deleting certificates go through the same object.
    singleOf(::LockCertificateRoomAdapter) binds arrayOf(
        LockCertificateDeletingPort::class,
        LockCertificateSavingPort::class,
        LockCertificateRetrievalPort::class,
        LockCertificateByLockIdRetrievalPort::class,
        LockCertificatesDeletingPort::class
    )

    // CSR saving, deletion and lookup by certificate id share one CsrRoomAdapter instance.
    singleOf(::CsrRoomAdapter) binds arrayOf(
        CsrSavingPort::class,
        CsrDeletingPort::class,
        CsrByCertificateIdRetrievalPort::class,
    )

    // WorkerParameters cannot come from the container. It is destructured from the parameters
    // passed when the worker is created. Each get() takes its type from the matching
    // CsrUploadWorker constructor position, so parameters must stay second unless the call changes
    // with the constructor.
    worker { (parameters: WorkerParameters) ->
        CsrUploadWorker(
            get(),
            parameters,
            get(),
            get(),
            get(),
        )
    }

    // Bound as a port for consumers to resolve. Whether CsrUploadWorker is one of them depends on
    // its constructor types.
    single<CsrUploadingPort> { CsrUploadingAdapter(get()) }

    // Same pattern as the CSR worker: parameters stays second, and the five get() calls follow the
    // AuditLogUploadWorker constructor order.
    worker { (parameters: WorkerParameters) ->
        AuditLogUploadWorker(
            get(),
            parameters,
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    single<AuditLogUploadingPort> { AuditLogUploadingAdapter(get()) }

    // With no type argument, the primary type is EventAdapter. binds also serves it as the
    // listening and sending ports, so senders and listeners reach the same object.
    single { EventAdapter() } binds arrayOf(
        EventListeningPort::class,
        EventSendingPort::class
    )

    // Starting and stopping resolve to one TimerAdapter, so a stop call reaches the same instance
    // that handled the start.
    single { TimerAdapter() } binds arrayOf(
        TimerStartingPort::class,
        TimerStoppingPort::class
    )
}

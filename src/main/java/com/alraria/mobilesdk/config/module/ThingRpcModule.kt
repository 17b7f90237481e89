/*
 * Builds the Koin module for the THING-RPC adapter layer, registering one shared SessionContext
 * and one singleton adapter behind each lock port interface. Each adapter takes one constructor
 * argument, filled by get() from the container when the port is first resolved. Koin creates these
 * singletons lazily and then hands the same instance to every caller. LockSessionAdapter is
 * registered once and exposed under three session port types.
 */
package com.alraria.mobilesdk.config.module

import com.alraria.mobilesdk.adapter.thingrpc.AuditLogCollectingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.CertificateRekeyingCheckingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.FirmwareEnableTransferAdapter
import com.alraria.mobilesdk.adapter.thingrpc.InstalledCertificateFetchingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockAuditLogDeletingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockCertificateInjectingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockClaimingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockCsrSigningAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockInfoFetchingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockKeepAliveAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockLockingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockLoginAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockSessionAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockTimeFetchingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockTimeSavingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.LockUnlockingAdapter
import com.alraria.mobilesdk.adapter.thingrpc.SessionContext
import com.alraria.mobilesdk.spi.AuditLogCollectingPort
import com.alraria.mobilesdk.spi.CertificateRekeyingCheckingPort
import com.alraria.mobilesdk.spi.FirmwareEnableTransferPort
import com.alraria.mobilesdk.spi.InstalledCertificateFetchingPort
import com.alraria.mobilesdk.spi.LockAuditLogDeletingPort
import com.alraria.mobilesdk.spi.LockCertificateInjectingPort
import com.alraria.mobilesdk.spi.LockClaimingPort
import com.alraria.mobilesdk.spi.LockCsrSigningPort
import com.alraria.mobilesdk.spi.LockInfoFetchingPort
import com.alraria.mobilesdk.spi.LockKeepAlivePort
import com.alraria.mobilesdk.spi.LockLockingPort
import com.alraria.mobilesdk.spi.LockLoginPort
import com.alraria.mobilesdk.spi.LockSessionClosingPort
import com.alraria.mobilesdk.spi.LockSessionPort
import com.alraria.mobilesdk.spi.LockSessionsClosingPort
import com.alraria.mobilesdk.spi.LockTimeFetchingPort
import com.alraria.mobilesdk.spi.LockTimeSavingPort
import com.alraria.mobilesdk.spi.LockUnlockingPort
import org.koin.core.annotation.KoinReflectAPI
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * モバイルキーSDK THING-RPCアダプタ層用Koinモジュール
 */

@KoinReflectAPI
fun getThingRpcModule(): Module = module {
    // Any adapter whose constructor asks for SessionContext gets this one instance, so session
    // state written by one adapter is seen by the others.
    single<SessionContext> { SessionContext() }

    // --- 基本ポート ---
    single<LockUnlockingPort> { LockUnlockingAdapter(get()) }
    // Each single<Port> definition registers only the port type, so callers must resolve the port
    // interface; asking for the adapter class itself finds no definition.
    single<LockLockingPort> { LockLockingAdapter(get()) }
    single<InstalledCertificateFetchingPort> { InstalledCertificateFetchingAdapter(get()) }
    single<LockClaimingPort> { LockClaimingAdapter(get()) }
    // singleOf resolves every constructor parameter through the container, and binds adds three
    // secondary types, so resolving any of the three session ports returns this same adapter
    // instance.
    singleOf(::LockSessionAdapter) binds arrayOf(
        LockSessionPort::class,
        LockSessionsClosingPort::class,
        LockSessionClosingPort::class
    )
    single<LockLoginPort> { LockLoginAdapter(get()) }
    single<LockInfoFetchingPort> { LockInfoFetchingAdapter(get()) }
    single<LockTimeFetchingPort> { LockTimeFetchingAdapter(get()) }
    single<LockTimeSavingPort> { LockTimeSavingAdapter(get()) }
    single<LockKeepAlivePort> { LockKeepAliveAdapter(get()) }

    // --- 監査ログポート ---
    single<AuditLogCollectingPort> { AuditLogCollectingAdapter(get()) }
    // The audit-log collecting and deleting ports are separate singletons, each getting its own
    // dependency from the container.
    single<LockAuditLogDeletingPort> { LockAuditLogDeletingAdapter(get()) }

    // --- ファームウェアポート ---
    single<FirmwareEnableTransferPort> { FirmwareEnableTransferAdapter(get()) }

    // --- CSRポート ---
    single<LockCsrSigningPort> { LockCsrSigningAdapter(get()) }

    // --- 証明書ポート ---
    single<LockCertificateInjectingPort> { LockCertificateInjectingAdapter(get()) }
    // A new port needs its own definition in this module; resolving an unregistered port makes
    // Koin throw at runtime rather than at build time.
    single<CertificateRekeyingCheckingPort> { CertificateRekeyingCheckingAdapter(get()) }
}

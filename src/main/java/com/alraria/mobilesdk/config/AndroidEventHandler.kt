/*
 * Runs the SDK's Android start-up work: it has Koin create the audit log deleting and collecting
 * services, refreshes sequence numbers only when the caller reports being registered, then hands
 * all audit log entries and unsent lock registrations to their sending services.
 */
package com.alraria.mobilesdk.config

import android.content.Context

import com.alraria.mobilesdk.core.service.AuditLogCollectingService
import com.alraria.mobilesdk.core.service.AuditLogDeletingService
import com.alraria.mobilesdk.core.service.AuditLogSendingService
import com.alraria.mobilesdk.core.service.AuditLogSequenceNumberRefreshingService
import com.alraria.mobilesdk.core.service.LockRegistrationSendingService

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Android implementation of [SystemEventHandler].
 */
internal class AndroidEventHandler : SystemEventHandler, KoinComponent {
    /**
     * Koin's inject() is lazy, so these services are resolved on first access within initialize,
     * not when this handler is constructed.
     */
    private val sequenceRefreshingService: AuditLogSequenceNumberRefreshingService by inject()
    private val auditLogSendingService: AuditLogSendingService by inject()
    private val lockRegistrationSendingService: LockRegistrationSendingService by inject()

    override fun initialize(applicationContext: Context, registered: Boolean) {
        // Resolve these services so that they are created; the instances are not used here.
        get<AuditLogDeletingService>()

        get<AuditLogCollectingService>()

        // Only the refresh depends on this flag; both sending calls below run whether registered
        // is true or false.
        if (registered) {
            sequenceRefreshingService.refresh()
        }

        auditLogSendingService.handleAllEntries()
        lockRegistrationSendingService.handleUnsentLockRegistrations()
    }
}

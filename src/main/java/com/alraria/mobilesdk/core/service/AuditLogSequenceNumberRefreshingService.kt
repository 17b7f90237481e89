/*
 * Keeps the stored sequences current by fetching them anew and handing the result to the replacing
 * port. This happens on demand through refresh, or whenever an AuditLogEvent.SENT event arrives;
 * other audit-log events are ignored.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.AuditLogEvent
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.spi.EventListeningPort
import com.alraria.mobilesdk.spi.SequenceFetchingPort
import com.alraria.mobilesdk.spi.SequenceReplacingPort
import com.alraria.mobilesdk.spi.exception.InternalException

class AuditLogSequenceNumberRefreshingService(
    private val sequenceFetching: SequenceFetchingPort,
    private val sequenceReplacing: SequenceReplacingPort,
    eventListening: EventListeningPort,
    private val logger: IMobileSdkLogger = MobileSdkLogger(AuditLogSequenceNumberRefreshingService::class.java)
) {

    init {
        eventListening.listenToEvents(
            events = listOf(EventModel.AuditLog::class),
            onEvent = {
                when (it.event) {
                    AuditLogEvent.SENT -> refresh()
                    else -> {}
                }
            }
        )
    }

    fun refresh() {
        try {
            // If fetchSequences throws, replace is never called, so the stored sequences are left
            // as they were and the error is only logged.
            sequenceFetching
                .fetchSequences()
                .also(sequenceReplacing::replace)
        } catch (e: InternalException) {
            logger.logError("Fetching sequences failed", e)
        }
    }
}

/*
 * Runs the audit-log fetch conversation against the session for one lock and hands the resulting
 * entries to a caller-supplied callback. Failures from the session, the communication layer or a
 * timeout are logged and swallowed, so the caller learns of a failure only because the callback is
 * never invoked.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.GetAuditLogConversation
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.AuditLogCollectingPort
import com.alraria.mobilesdk.spi.AuditLogEntryResponse
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

/**
 * An AuditLogCollectingPort implementation based on ThingRPC.
 */
class AuditLogCollectingAdapter(
    private val context: SessionContext,
    private val logger: IMobileSdkLogger = MobileSdkLogger(AuditLogCollectingAdapter::class.java)
) : AuditLogCollectingPort {

    /**
     * Synchronized on the adapter instance, so concurrent collections through the same adapter run
     * one after another.
     */
    @Synchronized
    override fun collectAuditLogs(macAddress: String, auditLogEntriesCollected: (List<AuditLogEntryResponse>) -> Unit) {
        try {
            val session = context.get(macAddress)
            val unsortedList = GetAuditLogConversation().execute(session)
            // The list is passed on as the conversation returned it, with no sorting or filtering
            // here.
            auditLogEntriesCollected(unsortedList)
        } catch (e: SessionException) {
            logger.logError("Reading audit logs failed", e)
        } catch (e: ComException) {
            logger.logError("Reading audit logs failed", e)
        } catch (e: Timeout) {
            logger.logError("Reading audit logs failed", e)
        }
    }
}

/*
 * Asks the device's auditLog service to remove logs up to a given sequence, sending that
 * sequence's number and signature; it returns nothing and runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.SequenceModel
import com.assaabloy.stg.android.aadcp.Session

internal class DeleteAuditLogConversation(
    private val sequence: SequenceModel
) : Conversation<Unit> {
    override fun execute(session: Session) {
        // The sequence number goes in as the log id, alongside its signature.
        val request = DeleteAuditLog.Request(
            sequence.number,
            sequence.signature
        )
        // The empty reply type is read only so that the call completes; nothing from it is used.
        session.call(
            service = "auditLog",
            operation = "removeAuditLogs",
            request = request,
            response = DeleteAuditLog.Response::class.java
        )
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }
}

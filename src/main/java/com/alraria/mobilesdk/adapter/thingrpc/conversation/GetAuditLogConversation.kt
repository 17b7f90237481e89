/*
 * Drains the device's audit log by repeating the getAuditLog call, gathering each returned entry
 * into a list in the order received.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.spi.AuditLogEntryResponse
import com.assaabloy.stg.android.aadcp.Session

internal class GetAuditLogConversation : Conversation<List<AuditLogEntryResponse>> {

    override fun execute(session: Session): List<AuditLogEntryResponse> {
        val entries = mutableListOf<AuditLogEntryResponse>()
        var response: GetAuditLog.Response
        // The body runs at least once, so even an empty log costs one call; the loop stops once
        // auditLogSize is zero or less, so sizes 2, 1, 0 across replies mean three calls.
        do {
            response = session.call(
                service = "auditLog",
                operation = "getAuditLog",
                response = GetAuditLog.Response::class.java
            )
            // A reply without an entry adds nothing; only at, sig and ver are kept, while type and
            // pk are dropped.
            response.auditLogTail?.let {
                entries.add(AuditLogEntryResponse(it.at, it.sig, it.ver))
            }
        } while (response.auditLogSize > 0)

        return entries
    }
}

/*
 * Deletes audit log entries on a lock by sending the given sequence in a delete conversation. The
 * three transport-level failure types are rethrown as the port's deleting exception.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.DeleteAuditLogConversation
import com.alraria.mobilesdk.model.SequenceModel
import com.alraria.mobilesdk.spi.LockAuditLogDeletingPort
import com.alraria.mobilesdk.spi.exception.LockAuditLogDeletingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

/**
 * A LockAuditLogDeletingPort implementation based on ThingRPC.
 */
class LockAuditLogDeletingAdapter(private val context: SessionContext) :
    LockAuditLogDeletingPort {

    override fun delete(macAddress: String, sequence: SequenceModel) {
        // Obtained before the try, so lookup failures reach the caller unwrapped.
        val session = context.get(macAddress)
        try {
            // Returns nothing; completing without an exception is the only success signal.
            DeleteAuditLogConversation(sequence).execute(session)
        } catch (e: SessionException) {
            throw LockAuditLogDeletingException(cause = e)
        } catch (e: ComException) {
            throw LockAuditLogDeletingException(cause = e)
        } catch (e: Timeout) {
            throw LockAuditLogDeletingException(cause = e)
        }
    }
}

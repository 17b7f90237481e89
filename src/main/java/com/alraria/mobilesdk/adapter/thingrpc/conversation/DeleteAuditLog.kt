/*
 * Declares the request and empty reply types for the audit log removal call: a log id plus
 * signature bytes.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

internal class DeleteAuditLog {
    data class Request(
        val log_id: Int,
        val signature: ByteArray
    ) : ThingRpcSerializable {
    }

    class Response : ThingRpcSerializable {
    }
}

/*
 * Declares the reply type of the audit log read: a remaining count and one optional entry with its
 * type, version and byte fields.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

internal class GetAuditLog {
    class AuditLogTail : ThingRpcSerializable {
        var type: Int = 0
        var ver: Int = 0
        var at: ByteArray = ByteArray(0)
        var pk: ByteArray = ByteArray(0)
        var sig: ByteArray = ByteArray(0)
    }

    class Response : ThingRpcSerializable {
        var auditLogSize: Int = 0
        /**
         * Null when the reply carries no entry; callers must handle that case.
         */
        var auditLogTail: AuditLogTail? = null
    }
}

/*
 * Lists the two audit log event kinds: deleted and sent.
 */
package com.alraria.mobilesdk.model

public enum class AuditLogEvent {
    DELETED, SENT
}

package com.alraria.mobilesdk.model

/**
 * Reflects the data to be signed.
 */
public data class AuditLogEntryModel(
    public val entryId: AuditLogEntryId,
    public val lockId: LockId,
    public val encoded: ByteArray,
    public val signature: Signature,
    public val version: AuditLogEntryVersion,
)

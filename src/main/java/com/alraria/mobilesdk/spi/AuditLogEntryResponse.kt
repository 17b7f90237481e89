/*
 * Carries one raw audit log entry as encoded bytes, signature bytes and a version number.
 */
package com.alraria.mobilesdk.spi

data class AuditLogEntryResponse(
    val encoded: ByteArray,
    val signature: ByteArray,
    val version: Int
)

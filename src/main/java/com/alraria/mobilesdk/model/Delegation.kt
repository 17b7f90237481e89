package com.alraria.mobilesdk.model

/**
 * Delegation holds encoded delegation data.
 */
@JvmInline
value class Delegation(val encoded: ByteArray)

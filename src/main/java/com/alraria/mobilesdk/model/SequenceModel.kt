package com.alraria.mobilesdk.model

import java.util.UUID

/**
 * Pairs a lock id with a sequence number and its signature bytes.
 */
data class SequenceModel(
    val lockId: UUID,
    val number: Int,
    val signature: ByteArray
)

package com.alraria.mobilesdk.api.model

import java.util.UUID

/**
 * A description of a lock that can be claimed.
 */
data class ClaimableLock(
    /**
     * An ID to identify the lock on the backend.
     */
    val lockId: UUID,
    /**
     * An ID to identify the system that the lock is associated with.
     */
    val systemId: UUID,
    /**
     * The lock's name.
     */
    val name: String
)

/*
 * Lists the operation event values that LockEvent.Operation carries, alongside an address.
 */
package com.alraria.mobilesdk.api.model

enum class LockOperationEvent {
    UNKNOWN,
    LOCKED,
    LOCKING,
    UNLOCKED,
    UNLOCKING,
    JAMMED
}

/*
 * Lock operation states with the same names as LockStateModel, but without integer codes.
 */
package com.alraria.mobilesdk.model

enum class LockOperationStateEvent {
    UNKNOWN,
    LOCKED,
    LOCKING,
    UNLOCKED,
    UNLOCKING,
    JAMMED
}

/*
 * Lists lock states, each with a fixed integer code from 0 to 5.
 */
package com.alraria.mobilesdk.api.model

enum class LockState(val value: Int) {
    UNKNOWN(0),
    LOCKED(1),
    LOCKING(2),
    UNLOCKED(3),
    UNLOCKING(4),
    JAMMED(5);

    companion object {
        /**
         * first throws NoSuchElementException for any code without a match, e.g. 6.
         */
        fun fromInt(value: Int) = LockState.values().first { it.value == value }
    }
}

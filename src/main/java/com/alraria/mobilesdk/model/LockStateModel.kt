/*
 * Lock states, each tied to an integer code.
 */
package com.alraria.mobilesdk.model

enum class LockStateModel(val value: Int) {
    UNKNOWN(0),
    LOCKED(1),
    LOCKING(2),
    UNLOCKED(3),
    UNLOCKING(4),
    JAMMED(5);

    companion object {
        /**
         * Throws NoSuchElementException for any code outside 0 to 5.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

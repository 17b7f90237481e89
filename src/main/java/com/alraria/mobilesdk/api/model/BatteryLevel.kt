package com.alraria.mobilesdk.api.model

/**
 * The lock's current battery state:
 * - LOW means the battery is weak
 * - HIGH means the battery is charged
 * - UNKNOWN means the state could not be determined.
 */
enum class BatteryLevel(private val state: Int) {
    LOW(0), HIGH(1), UNKNOWN(2);

    companion object {
        /**
         * Throws NoSuchElementException for any value other than 0, 1 or 2.
         */
        fun fromInt(value: Int) = values().first { it.state == value }
    }
}

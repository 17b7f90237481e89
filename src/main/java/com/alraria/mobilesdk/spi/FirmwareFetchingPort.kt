/*
 * Declares fetching firmware for a lock UUID; Success carries the versions, key table and image,
 * WithoutData holds only versions, and Failed holds nothing.
 */
package com.alraria.mobilesdk.spi

import java.util.UUID

interface FirmwareFetchingPort {
    fun fetch(lockId: UUID): Result

    open class Result {
        class Success internal constructor(
            val firmwareVersion: String,
            val hardwareVersion: String,
            val keyTable: ByteArray,
            val firmwareImage: ByteArray
        ) : Result()

        /**
         * Its versions are private, so callers can tell this case apart only by its type.
         */
        class WithoutData internal constructor(
            private val firmwareVersion: String,
            private val hardwareVersion: String
        ) : Result()

        class Failed : Result()
    }
}

/*
 * Decides from advertised application data whether a lock counts as claimed.
 */
package com.alraria.mobilesdk.model.parser

internal class ClaimedStateParser {
    fun isClaimed(rssiLimit: Int, applicationSpecificData: ByteArray): Boolean {
        // Data with fewer than two bytes is treated as unclaimed.
        if (applicationSpecificData.size < 2) return false

        val okoCompatibilityVersion = applicationSpecificData[0]
        // Version byte 1 ignores the flag bits and decides by the RSSI limit alone.
        if (okoCompatibilityVersion == 1.toByte()) {
            return (rssiLimit == -99)
        }

        // Otherwise bit 1 (value 2) of the second byte is the flag, so 0x03 gives true and 0x01
        // gives false.
        return (applicationSpecificData[1].toInt() and 2) != 0
    }
}

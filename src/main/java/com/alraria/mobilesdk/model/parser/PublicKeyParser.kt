/*
 * Builds the public key bytes for a lock from its advertised key and optional scan response data.
 */
package com.alraria.mobilesdk.model.parser

internal class PublicKeyParser {
    /**
     * With fewer than five scan-response bytes, the advertised key is returned unchanged.
     */
    fun getBytes(publicKeyBytes: ByteArray, optionalScanResponseData: ByteArray) =
        if (optionalScanResponseData.size < 5) publicKeyBytes
        else when (optionalScanResponseData[0]) {
            // Type byte 1 replaces the key with scan-response bytes 1 to 4.
            1.toByte() -> optionalScanResponseData.drop(1).take(4)
            else -> {
                // Clear bit 0 of byte 1 puts bytes 3 and 4 in front of the key, otherwise after
                // it; e.g. key [A,B] and response [2,0,x,C,D] give [C,D,A,B].
                val isOddAccess = (optionalScanResponseData[1].toInt() and 0b00000001) == 0
                publicKeyBytes.toMutableList().apply {
                    if (isOddAccess) {
                        add(0, optionalScanResponseData[3])
                        add(1, optionalScanResponseData[4])
                    } else {
                        add(optionalScanResponseData[3])
                        add(optionalScanResponseData[4])
                    }
                }
            }
        }.toByteArray()
}

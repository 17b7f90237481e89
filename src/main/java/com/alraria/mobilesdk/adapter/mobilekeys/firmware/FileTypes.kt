/*
 * Translates numeric file type codes into FileType enum values, looked up by name, and into
 * four-byte values. Codes without a listed case fall back to UNKNOWN or to the default bytes.
 */
package com.alraria.mobilesdk.adapter.mobilekeys.firmware

import com.alraria.mobilesdk.model.FileType

object FileTypes {
    /*
    Utility class to make hashing and translating file type simple.
    */
    fun getFileType(fileType: UByte): FileType {
        // The name is resolved with valueOf, so each listed string must exist in FileType.
        return FileType.valueOf(
            when (fileType.toInt()) {
                1 -> "PUBLIC_KEY_CERT"
                2 -> "MANIFEST"
                4 -> "FIRMWARE_IMAGE"
                8 -> "KEY_TABLE"
                else -> "UNKNOWN"
            }
        )
    }

    fun getHash(fileType: UByte): ByteArray {
        return when (fileType.toInt()) {
            8 -> byteArrayOf(0, 0, 0, 0)
            4 -> byteArrayOf(0x11, 0x11, 0x11, 0x11)
            else -> byteArrayOf(-1, -1, -1, -1)
        }
    }
}

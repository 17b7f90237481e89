/*
 * Names the file kinds that FirmwareUpdateProgress events report progress for.
 */
package com.alraria.mobilesdk.model

enum class FileType {
    UNKNOWN,
    KEY_TABLE,
    FIRMWARE_IMAGE,
    PUBLIC_KEY_CERT,
    MANIFEST,
}

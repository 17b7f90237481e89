package com.alraria.mobilesdk.api.model

/**
 * The different types of firmware files:
 * - The key table file type is used by [KEY_TABLE].
 * - The firmware image file type is used by [FIRMWARE_IMAGE].
 */
enum class FirmwareFileType {
    /**
     * The key table file.
     */
    KEY_TABLE,

    /**
     * The firmware image file.
     */
    FIRMWARE_IMAGE
}

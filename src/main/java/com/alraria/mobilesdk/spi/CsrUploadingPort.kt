/*
 * Declares starting a background process for a certificate identified by its UUID.
 */
package com.alraria.mobilesdk.spi

import java.util.UUID

interface CsrUploadingPort {
    fun startBackgroundProcess(certificateId: UUID)
}

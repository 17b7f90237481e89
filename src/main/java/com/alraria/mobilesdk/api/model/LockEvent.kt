/*
 * A sealed hierarchy lets a when over LockEvent cover the certificate, firmware-update-progress
 * and operation cases exhaustively without an else branch.
 */
package com.alraria.mobilesdk.api.model

sealed class LockEvent {
    data class Certificate(val event: LockCertificateEvent): LockEvent()
    data class FirmwareUpdateProgress(val fileType: FirmwareFileType, val percentage: Double, val currentBytes: Int, val totalBytes: Int): LockEvent()
    data class Operation(val event: LockOperationEvent, val address: String): LockEvent()
}

/*
 * Converts internal event models into public API lock events. The certificate and operation
 * conversions use a when with no else branch over the internal state, so a new state there fails
 * to compile until it is mapped here. The firmware progress conversion copies the numeric fields
 * and maps the file type. Only the file type mapping can throw, and the JvmName sets the class
 * name that Java callers see.
 */
@file:JvmName("LockEventListeningUseCaseKt")

package com.alraria.mobilesdk.core.usecases

import com.alraria.mobilesdk.api.model.FirmwareFileType
import com.alraria.mobilesdk.api.model.LockCertificateEvent
import com.alraria.mobilesdk.api.model.LockEvent
import com.alraria.mobilesdk.api.model.LockOperationEvent
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.FileType
import com.alraria.mobilesdk.model.LockCertificateStateEvent
import com.alraria.mobilesdk.model.LockOperationStateEvent
import com.alraria.mobilesdk.spi.exception.UnknownFileTypeException

/**
 * Each internal state maps to the API constant of the same name, and no other field of the model
 * is carried over.
 */
fun EventModel.LockCertificate.toApiEvent(): LockEvent.Certificate {
   return when (event) {
        LockCertificateStateEvent.REQUESTING -> LockEvent.Certificate(LockCertificateEvent.REQUESTING)
        LockCertificateStateEvent.REQUEST_QUEUED -> LockEvent.Certificate(LockCertificateEvent.REQUEST_QUEUED)
        LockCertificateStateEvent.INSTALLING -> LockEvent.Certificate(LockCertificateEvent.INSTALLING)
        LockCertificateStateEvent.FAILED -> LockEvent.Certificate(LockCertificateEvent.FAILED)
        LockCertificateStateEvent.LOCK_REBOOTING -> LockEvent.Certificate(LockCertificateEvent.LOCK_REBOOTING)
        LockCertificateStateEvent.LOCK_REBOOTED -> LockEvent.Certificate(LockCertificateEvent.LOCK_REBOOTED)
        LockCertificateStateEvent.LOCK_REBOOTING_FAILED -> LockEvent.Certificate(LockCertificateEvent.LOCK_REBOOTING_FAILED)
        LockCertificateStateEvent.REKEYING_NOT_SUPPORTED -> LockEvent.Certificate(LockCertificateEvent.REKEYING_NOT_SUPPORTED)
    }
}

@Throws(UnknownFileTypeException::class)
fun EventModel.FirmwareUpdateProgress.toApiEvent(): LockEvent.FirmwareUpdateProgress {
    // Only the fileType mapping can throw. Percentage, currentBytes and totalBytes pass through
    // unchanged, with no range check.
    return LockEvent.FirmwareUpdateProgress(
        fileType = fileType.toApiFileType(),
        percentage = percentage,
        currentBytes = currentBytes,
        totalBytes = totalBytes
    )
}

fun EventModel.LockOperation.toApiEvent(): LockEvent.Operation {
    return when (event) {
        // macAddress is carried in every branch, so each API operation event keeps the address
        // that came with the internal event.
        LockOperationStateEvent.UNKNOWN -> LockEvent.Operation(LockOperationEvent.UNKNOWN, macAddress)
        LockOperationStateEvent.LOCKED -> LockEvent.Operation(LockOperationEvent.LOCKED, macAddress)
        LockOperationStateEvent.LOCKING -> LockEvent.Operation(LockOperationEvent.LOCKING, macAddress)
        LockOperationStateEvent.UNLOCKED -> LockEvent.Operation(LockOperationEvent.UNLOCKED, macAddress)
        LockOperationStateEvent.UNLOCKING -> LockEvent.Operation(LockOperationEvent.UNLOCKING, macAddress)
        LockOperationStateEvent.JAMMED -> LockEvent.Operation(LockOperationEvent.JAMMED, macAddress)
    }
}

@Throws(UnknownFileTypeException::class)
fun FileType.toApiFileType(): FirmwareFileType {
    // The else branch catches any FileType other than KEY_TABLE and FIRMWARE_IMAGE and turns it
    // into UnknownFileTypeException, which also surfaces from the firmware progress conversion.
    return when (this) {
        FileType.KEY_TABLE -> FirmwareFileType.KEY_TABLE
        FileType.FIRMWARE_IMAGE -> FirmwareFileType.FIRMWARE_IMAGE
        else -> throw UnknownFileTypeException("Unknown file type")
    }
}

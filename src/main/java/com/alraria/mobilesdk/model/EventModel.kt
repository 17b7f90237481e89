/*
 * Describes events about locks as a closed family of types: registration, connection, operation
 * state changes, firmware update progress, audit log entries and certificate state changes. Each
 * subtype is an immutable holder that pairs its event payload with the lock's UUID and MAC
 * address. Firmware progress is the exception: it carries a file type, a percentage and byte
 * counts instead. Certificate events may leave both identifiers null. Every subtype defines
 * equality and hashing over all of its fields, so two events with the same fields compare equal
 * and hash alike.
 */
package com.alraria.mobilesdk.model

import java.util.UUID

/**
 * Because the class is sealed and all subtypes are nested here, a when over EventModel can cover
 * every case without an else branch.
 */
sealed class EventModel {
    class LockRegisteredEvent(
        val lockId: UUID,
        val macAddress: String
    ) : EventModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The is-check uses the concrete type, so a LockConnection with the same lockId and
            // macAddress is never equal to this event.
            if (other !is LockRegisteredEvent) return false
            if (lockId != other.lockId) return false
            if (macAddress != other.macAddress) return false
            return true
        }

        override fun hashCode(): Int {
            var result = lockId.hashCode()
            result = 31 * result + macAddress.hashCode()
            return result
        }

        override fun toString(): String {
            // The MAC address appears in the printed text, so logging this event writes it out.
            return "LockRegisteredEvent(lockId=$lockId, macAddress=$macAddress)"
        }
    }

    class LockConnection(
        val lockId: UUID,
        val macAddress: String
    ) : EventModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LockConnection) return false
            if (lockId != other.lockId) return false
            if (macAddress != other.macAddress) return false
            return true
        }

        override fun hashCode(): Int {
            var result = lockId.hashCode()
            result = 31 * result + macAddress.hashCode()
            return result
        }

        override fun toString(): String {
            return "LockConnection(lockId=$lockId, macAddress=$macAddress)"
        }
    }

    class LockOperation(
        val event: LockOperationStateEvent,
        val macAddress: String,
        val lockId: UUID
    ) : EventModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LockOperation) return false
            if (event != other.event) return false
            if (macAddress != other.macAddress) return false
            if (lockId != other.lockId) return false
            return true
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + macAddress.hashCode()
            result = 31 * result + lockId.hashCode()
            return result
        }

        override fun toString(): String {
            return "LockOperation(event=$event, macAddress=$macAddress, lockId=$lockId)"
        }
    }

    /**
     * percentage is stored as given and is neither derived from nor checked against currentBytes
     * and totalBytes, so 512 of 1024 bytes need not come with 50.0.
     */
    class FirmwareUpdateProgress(
        val fileType: FileType,
        val percentage: Double,
        val currentBytes: Int,
        val totalBytes: Int
    ) : EventModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FirmwareUpdateProgress) return false
            if (fileType != other.fileType) return false
            // compareTo is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
            // agrees with Double.hashCode below.
            if (percentage.compareTo(other.percentage) != 0) return false
            if (currentBytes != other.currentBytes) return false
            return totalBytes == other.totalBytes
        }

        override fun hashCode(): Int {
            var result = fileType.hashCode()
            result = 31 * result + percentage.hashCode()
            result = 31 * result + currentBytes.hashCode()
            result = 31 * result + totalBytes.hashCode()
            return result
        }

        override fun toString(): String {
            return "FirmwareUpdateProgress(fileType=$fileType, percentage=$percentage, currentBytes=$currentBytes, totalBytes=$totalBytes)"
        }
    }

    class AuditLog(
        val event: AuditLogEvent,
        val lockId: UUID,
        val macAddress: String
    ) : EventModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AuditLog) return false
            if (event != other.event) return false
            if (lockId != other.lockId) return false
            if (macAddress != other.macAddress) return false
            return true
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + lockId.hashCode()
            result = 31 * result + macAddress.hashCode()
            return result
        }

        override fun toString(): String {
            return "AuditLog(event=$event, lockId=$lockId, macAddress=$macAddress)"
        }
    }

    /**
     * Both identifiers default to null, so a certificate event can be built from the event alone.
     */
    class LockCertificate(
        val event: LockCertificateStateEvent,
        val lockId: UUID? = null,
        val macAddress: String? = null
    ) : EventModel() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LockCertificate) return false
            if (event != other.event) return false
            // Kotlin == on nullable values treats two nulls as equal and a null as unequal to any
            // UUID.
            if (lockId != other.lockId) return false
            if (macAddress != other.macAddress) return false
            return true
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            // A null lockId or macAddress adds 0 at its step, so an event with both null hashes to
            // event.hashCode() times 961.
            result = 31 * result + (lockId?.hashCode() ?: 0)
            result = 31 * result + (macAddress?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LockCertificate(event=$event, lockId=$lockId, macAddress=$macAddress)"
        }
    }
}

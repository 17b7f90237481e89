/*
 * Lists the certificate event values that LockEvent.Certificate carries.
 */
package com.alraria.mobilesdk.api.model

enum class LockCertificateEvent {
    REQUESTING,
    REQUEST_QUEUED,
    INSTALLING,
    LOCK_REBOOTING,
    LOCK_REBOOTED,
    LOCK_REBOOTING_FAILED,
    FAILED,
    REKEYING_NOT_SUPPORTED
}

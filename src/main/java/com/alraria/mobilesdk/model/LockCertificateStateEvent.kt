/*
 * Steps and outcomes reported while a lock's certificate is requested and installed.
 */
package com.alraria.mobilesdk.model

enum class LockCertificateStateEvent {
    REQUESTING,
    REQUEST_QUEUED,
    INSTALLING,
    LOCK_REBOOTING,
    LOCK_REBOOTED,
    LOCK_REBOOTING_FAILED,
    FAILED,
    REKEYING_NOT_SUPPORTED
}

package com.alraria.mobilesdk.spi

/**
 * A port for unlocking a lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockUnlockingPort {
    /**
     * Unlocks a lock using the certificate installed in [LockCertificateInjectingPort].
     * @param macAddress Mac address of the lock that is to be unlocked.
     */
    fun unlock(macAddress: String)
}

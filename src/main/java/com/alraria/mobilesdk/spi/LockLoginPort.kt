package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.Delegation
import com.alraria.mobilesdk.model.LockStateModel

/**
 * A port for logging in to a specific lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockLoginPort {
    /**
     * Signs in to an opened Lock with the specified Delegation
     * @param macAddress Mac Address for a lock
     * @param delegations a list of delegation signatures to be applied in order to sign in to the lock.
     * @param onLockStateChanged a function that is called on lock state change
     * @return the identifiers of the delegations the lock has accepted.
     */
    fun login(
        macAddress: String,
        delegations: List<Delegation>,
        onLockStateChanged: ((LockStateModel) -> Unit)
    ): Set<String>
}

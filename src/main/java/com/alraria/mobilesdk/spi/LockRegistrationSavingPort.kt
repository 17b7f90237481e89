package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.Certificate
import java.util.UUID

/**
 * A port for saving the information used in lock registration to the sdk.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockRegistrationSavingPort {
    /**
     * Saves all information used in lock registration by the SDK
     * This data should be stored persistently so this information can be fetched long after the
     * registration has been completed.
     *
     * @param lockId: the lock id for the node
     * @param systemId: The node's system identifier
     * @param manufacturingCertificate: The manufacturing certificate for this lock
     * @param operationalCertificate: The operational certificate for this lock
     */

    fun saveLockRegistration(
        lockId: UUID,
        systemId: UUID,
        manufacturingCertificate: Certificate,
        operationalCertificate: Certificate,
    )
}

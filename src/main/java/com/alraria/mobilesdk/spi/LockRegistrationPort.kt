package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.InstalledCertificatesModel
import java.util.UUID

/**
 * A port for saving the installed certificates of the lock for the specified node.
 * The node is determined by the systemId and lockId.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockRegistrationPort {
    /**
     * Saves the installed certificates of the lock for the specified node
     * The node is determined by the systemId and lockId
     *
     * @param lockId: the lock Id for the node
     * @param systemId: the system Id for the node
     * @param installedCertificates: the certificates installed on lock obtained from
     * ```
     * [InstalledCertificateFetchingPort.fetchInstalledCertificates]
     * ```
     */
    fun register(
        lockId: UUID,
        systemId: UUID,
        installedCertificates: InstalledCertificatesModel
    )
}

package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.InstalledCertificatesModel

/**
 * The result is non-null, so an absent certificate cannot come back as null.
 */
interface InstalledCertificateFetchingPort {
    /**
     * Requests for installed certificates over air.
     * @return the certificate installed on lock.
     */
    fun fetchInstalledCertificates(macAddress: String): InstalledCertificatesModel
}

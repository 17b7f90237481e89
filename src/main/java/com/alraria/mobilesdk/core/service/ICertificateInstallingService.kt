/*
 * Contract for installing an issued certificate on the lock at a MAC address, reporting only
 * success or failure.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.IssuedCertificateModel

internal interface ICertificateInstallingService {
    fun install(macAddress: String, certificate: IssuedCertificateModel): Result

    sealed class Result {
        object Success : Result()
        object Failure : Result()
    }
}

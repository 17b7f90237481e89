package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.IssuedCertificateModel

/**
 * A port for injecting a certificate in the specified lock.
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificateInjectingPort {
    /**
     * Installs the given certificate on the given lock.
     * @param macAddress Mac address of the lock on which to install the certificate.
     * @param certificate Certificate that is to be installed.
     * @return [Result.Success] if the certificate was successfully installed, otherwise [Result.Failed].
     */
    fun inject(macAddress: String, certificate: IssuedCertificateModel): Result

    /**
     * Both outcomes are payload-free objects, so a failure carries no cause; callers learn only
     * whether installation succeeded.
     */
    sealed class Result {
        object Failed : Result()
        object Success : Result()
    }
}

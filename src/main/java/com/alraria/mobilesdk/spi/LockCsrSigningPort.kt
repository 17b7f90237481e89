package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.CsrModel

/**
 * A port for converting a [AwaitingCsrModel] to a [CsrModel] using the private key available on the
 * lock.
 *
 * <b>Implementing class for this interface must have the following annotations:</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCsrSigningPort {
    /**
     * Converts a [AwaitingCsrModel] to a [CsrModel] using the private key available in the specified lock.
     *
     * @param macAddress the lock to sign the certificate signing request with the lock's
     * private key.
     */
    fun createSignedCsr(
        macAddress: String,
        certificate: AwaitingCsrModel,
    ): CsrModel
}

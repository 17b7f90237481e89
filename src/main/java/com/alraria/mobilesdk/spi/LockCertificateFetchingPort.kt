package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.LockCertificate
import java.util.UUID

/**
 * A port for fetching a certificate from the backend.
 * The certificate is fetched over https.
 * Depending on the certificate type, it also includes an issued certificate field that
 * will have a binary value on valid responses.
 *
 * <b>Implementing class for this interface must be</b>
 * ```
 * @InstallIn(SingletonComponent::class)
 * @Module
 * ```
 */
interface LockCertificateFetchingPort {
    /**
     * Returns the certificate and binary formatted certificate if one is
     * found for the given id.
     * @param certificateId An ID that matches a LockCertificate on the Alraria backend.
     */
    fun fetch(certificateId: UUID): Result

    /**
     * Sealed, so a when over the result must handle both cases.
     */
    sealed class Result {
        data class Success(val certificate: LockCertificate): Result()
        /**
         * Carries no certificate, so only Success yields one to save or inject.
         */
        object UnsupportedCertificate : Result()
    }
}

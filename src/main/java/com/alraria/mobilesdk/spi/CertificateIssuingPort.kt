/*
 * Declares issuing a certificate from a CSR; the result is either Issuing or Issued.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.CsrModel

interface CertificateIssuingPort {
    fun issue(certificateSigningRequest: CsrModel): Result

    sealed class Result {
        object Issuing : Result()

        object Issued : Result()
    }
}

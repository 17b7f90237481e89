/*
 * Sends a certificate signing request to the backend and reports whether the certificate has been
 * issued or is still being issued. The CSR and its signature are Base64-encoded from their encoded
 * forms and posted under the request's certificate ID, using an API built from the shared client
 * builder. Start, finish and failure are logged. Client, server and unsupported-operation
 * exceptions are logged and then rethrown as CertificateIssuingException with the original as
 * cause.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.CsrModel
import com.alraria.mobilesdk.spi.CertificateIssuingPort
import com.alraria.mobilesdk.spi.exception.CertificateIssuingException
import com.alraria.platform.client.api.CertificatesApi
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.infrastructure.ServerException
import com.alraria.platform.client.model.CertificateSigningRequestResponse
import com.alraria.platform.client.model.LockCertificateSigningRequestBody
import org.bouncycastle.util.encoders.Base64

internal class CertificateIssuingAdapter(
    private val serverContext: ServerContext,
	private val logger: IMobileSdkLogger = MobileSdkLogger(CertificateIssuingAdapter::class.java)
) : CertificateIssuingPort {

    override fun issue(certificateSigningRequest: CsrModel): CertificateIssuingPort.Result {
		// The message includes the CSR model's string form.
		logger.logInfo("Starting certificate issuing for csr: $certificateSigningRequest")
        try {
            val response = CertificatesApi(
                basePath = serverContext.get().toString(),
                client = ApiClient.builder.build()
            ).createLockCertificateSigningRequest(
                certificateSigningRequest.certificateId,
                LockCertificateSigningRequestBody(
                    certificateSigningRequest = Base64.toBase64String(certificateSigningRequest.csr.encoded),
                    signature = Base64.toBase64String(certificateSigningRequest.signature.encoded)
                )
            )
			logger.logInfo("Finished certificate issuing for csr: $certificateSigningRequest with result: ${response.status}")
            // The when is an expression, so it must cover every status value; a new status added
            // to the enum would stop this from compiling until it is mapped.
            return when (response.status) {
                // The two backend statuses map one-to-one onto the port's results.
                CertificateSigningRequestResponse.Status.iSSUED -> CertificateIssuingPort.Result.Issued
                CertificateSigningRequestResponse.Status.iSSUING -> CertificateIssuingPort.Result.Issuing
            }
        } catch (exception: ClientException) {
            // Each catch logs and throws with the same message, so the cause is what tells
            // failures apart.
            logger.logError("Certificates signing request creation failed", exception)
            throw CertificateIssuingException("Certificates signing request creation failed", exception)
        } catch (exception: ServerException) {
			logger.logError("Certificates signing request creation failed", exception)
            throw CertificateIssuingException("Certificates signing request creation failed", exception)
        } catch (exception: UnsupportedOperationException) {
			logger.logError("Certificates signing request creation failed", exception)
            throw CertificateIssuingException("Certificates signing request creation failed", exception)
        }
    }
}

/*
 * Converts lock certificate records from the platform client into the SDK's certificate models.
 * The entry point picks a model class from the record status and translates the profile, the
 * optional delegation list and the text-encoded byte fields on the way, using the second function
 * for each delegation. Signatures, request details and certificates arrive as Base64 text, and
 * serial numbers and delegation payloads arrive as hex text.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.AwaitingCsrModel
import com.alraria.mobilesdk.model.Certificate
import com.alraria.mobilesdk.model.CertificateDelegation
import com.alraria.mobilesdk.model.CertificateProfile
import com.alraria.mobilesdk.model.CertificateRequestDetails
import com.alraria.mobilesdk.model.CertificateSerialNumber
import com.alraria.mobilesdk.model.Delegation
import com.alraria.mobilesdk.model.IssuedCertificateModel
import com.alraria.mobilesdk.model.IssuingCertificateModel
import com.alraria.mobilesdk.model.LockCertificate
import com.alraria.mobilesdk.model.Signature
import com.alraria.mobilesdk.model.getPublicKeyFromCertificate
import com.alraria.platform.client.model.LockCertificateDelegation
import com.alraria.platform.client.model.LockCertificateResponse
import com.alraria.platform.client.model.LockCertificateStatus

import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.Hex

fun LockCertificateResponse.toModel(): LockCertificate {
    // Only the operational value maps to OPERATIONAL; every other profile value falls through to
    // MANUFACTURING.
    val profile = if (profile == LockCertificateResponse.Profile.oPERATIONAL) {
        CertificateProfile.OPERATIONAL
    } else {
        CertificateProfile.MANUFACTURING
    }
    // A missing delegation list becomes an empty list, so the models never receive null here.
    val delegations = delegations?.map { it.toModelDelegation() } ?: emptyList()

    // AWAITING_CSR keeps the signature, request details and matching current serial; ISSUING keeps
    // only identity and profile; ISSUED adds the certificate, its serial and public key. Any other
    // status throws IllegalArgumentException, and malformed Base64 or hex text throws from the
    // Bouncy Castle decoders.
    return when (status) {
        LockCertificateStatus.aWAITINGCSR -> AwaitingCsrModel(
            id = id,
            systemId = systemId,
            lockId = lockId,
            profile = profile,
            delegations = delegations,
            signature = Signature(
                Base64.decode(signature)
            ),
            certificateRequestDetails = CertificateRequestDetails(
                Base64.decode(certificateRequestDetails)
            ),
            matchingCurrentCertificateSerialNumber = CertificateSerialNumber(
                Hex.decode(matchingCurrentCertificateSerialNumber)
            ),
        )
        LockCertificateStatus.iSSUING -> IssuingCertificateModel(
            id = id,
            systemId = systemId,
            lockId = lockId,
            profile = profile,
        )
        LockCertificateStatus.iSSUED -> {
            // The certificate is decoded once and reused as the stored certificate and as the
            // source of the public key.
            val certificate = Certificate(
                Base64.decode(certificate)
            )
            IssuedCertificateModel(
                id = id,
                systemId = systemId,
                lockId = lockId,
                profile = profile,
                delegations = delegations,
                signature = Signature(
                    Base64.decode(signature)
                ),
                certificate = certificate,
                serialNumber = CertificateSerialNumber(
                    Hex.decode(serialNumber)
                ),
                matchingCurrentCertificateSerialNumber = CertificateSerialNumber(
                    Hex.decode(matchingCurrentCertificateSerialNumber)
                ),
                publicKey = certificate.getPublicKeyFromCertificate()
            )
        }
        else -> throw IllegalArgumentException("Unsupported lock certificate status: $status")
    }
}

/**
 * Copies the permission id and validity bounds unchanged and hex-decodes the payload, so "0a1b"
 * becomes the bytes 0x0a and 0x1b.
 */
fun LockCertificateDelegation.toModelDelegation(): CertificateDelegation {
    return CertificateDelegation(
        basePermissionId = basePermissionId,
        start = start,
        end = end,
        delegation = Delegation(
            Hex.decode(delegation)
        )
    )
}

@file:JvmName("CertificateKt")

package com.alraria.mobilesdk.model

import com.alraria.mobilesdk.model.certificate.CertificateProvider
import java.security.cert.CertificateException

/**
 * Extracts a [PublicKey] from its associated X509 certificate
 */
@Throws(CertificateException::class)
public fun Certificate.getPublicKeyFromCertificate(): PublicKey {
    // Throws CertificateException when encoded cannot be parsed as a certificate.
    val certificate = CertificateProvider.createCertificate(encoded)
    val pubKeyEncoded = certificate.publicKey.encoded

    // The PublicKey is actually the last 64 bytes of the encoded key within the certificate.
    val key = pubKeyEncoded.takeLast(64).toByteArray()
    // If the key encoding is shorter than 64 bytes, takeLast keeps all of it.
    return PublicKey(key)
}

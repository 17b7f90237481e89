/*
 * Turns encoded certificate bytes into an X509Certificate through the standard Java
 * CertificateFactory for the X.509 type.
 */
package com.alraria.mobilesdk.model.certificate

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

internal object CertificateProvider {
    fun createCertificate(encoded: ByteArray): X509Certificate {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val inputStream = ByteArrayInputStream(encoded)
        val certificate = certificateFactory.generateCertificate(inputStream)
        // The cast holds because an X.509 factory produces X509Certificate instances; bytes it
        // cannot parse throw a CertificateException from generateCertificate instead.
        return certificate as X509Certificate
    }
}

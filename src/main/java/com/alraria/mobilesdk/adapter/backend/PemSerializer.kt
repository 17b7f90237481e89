/*
 * Encodes certificates as PEM text: Bouncy Castle's PemWriter Base64-wraps the certificate's
 * encoded bytes between BEGIN CERTIFICATE and END CERTIFICATE lines.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.Certificate

import java.io.StringWriter

import org.bouncycastle.util.io.pem.PemObject
import org.bouncycastle.util.io.pem.PemWriter

class PemSerializer {
    private fun toPem(
        encoded: ByteArray,
        type: String,
    ): String {
        val writer = StringWriter()
        val pemWriter = PemWriter(writer)
        pemWriter.writeObject(PemObject(type, encoded))

        // Flushing before reading the buffer makes sure the writer's output has reached the
        // StringWriter.
        pemWriter.flush()
        pemWriter.close()

        return writer.toString()
    }

    fun serialize(certificate: Certificate): String {
        return toPem(certificate.encoded, "CERTIFICATE")
    }
}

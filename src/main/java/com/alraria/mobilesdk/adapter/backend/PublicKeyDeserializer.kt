/*
 * Extracts a raw public key from PEM text by removing header and footer lines and all whitespace,
 * Base64-decoding the rest and keeping the last 64 bytes.
 */
package com.alraria.mobilesdk.adapter.backend

import com.alraria.mobilesdk.model.PublicKey

import org.bouncycastle.util.encoders.Base64

class PublicKeyDeserializer {

    fun deserialize(encoded: String): PublicKey {
        return PublicKey(
            takeBerBytes(
                base64decode(
                    trimLineSeparators(
                        stripPem(encoded)
                    )
                )
            )
        )
    }

    private fun base64decode(encoded: String) = Base64.decode(encoded)

    private fun stripPem(text: String) = text.replace(Regex("-----(BEGIN|END) .+-----|\\s"), "")

    /**
     * A 100-byte input keeps bytes 36 to 99; inputs of 64 bytes or fewer are returned whole.
     */
    private fun takeBerBytes(bytes: ByteArray) = bytes.takeLast(64).toByteArray()

    private fun trimLineSeparators(text: String) = text.replace("\r", "").replace("\n", "")
}

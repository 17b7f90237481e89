/*
 * Wraps bytes taken from a ByteBuffer and converts them to a String only when text is first read.
 */
package app.keystore

import java.nio.ByteBuffer

internal class BufferText(bytes: Bytes2) {
    /**
     * The conversion runs once, under Kotlin's default synchronized lazy mode, and later reads
     * reuse it.
     */
    private val lazyText: Lazy<String> = lazy(Bytes2ToString(bytes))

    val text: String get() = lazyText.value

    companion object Converter {
        @JvmStatic
        fun fromBuffer(buffer: ByteBuffer): BufferText =
            fromBuffer(buffer, buffer.remaining())

        @JvmStatic
        fun fromBuffer(buffer: ByteBuffer, size: Int): BufferText =
            BufferText(buffer.fromBuffer(size))
    }
}

package app.keystore

import java.nio.ByteBuffer

/**
 * Represents a blob of bytes that is lazily initialized.
 *
 * @param bytes A [Bytes2] instance from which the bytes are produced.
 */
class ByteBlob private constructor(bytes: Bytes2) {
    /**
     * Lazily holds the byte representation of this blob.
     *
     * The actual value is computed only when it is accessed for the first time;
     * subsequent accesses return the previously computed value.
     */
    val bytes: ByteArray by lazy(PayloadProvider(bytes))

    companion object {

        /**
         * Shared instance of `ByteBlob` built from an empty `Bytes2`.
         */
        private val EMPTY = ByteBlob(bytes = Bytes2.Empty)

        /**
         * Returns the shared ByteBlob instance representing the empty state.
         *
         * @see ByteBlob
         */
        @JvmStatic
        fun getEmpty(): ByteBlob {
            return EMPTY
        }

        /**
         * Converts a ByteBuffer into a ByteBlob instance.
         *
         * @param byteBuffer the ByteBuffer to convert
         * @return a new ByteBlob containing the data from the given ByteBuffer
         */
        @JvmStatic
        fun from(byteBuffer: ByteBuffer): ByteBlob {
            val bytes = byteBuffer.fromBuffer()
            return ByteBlob(bytes = bytes)
        }

    }

}

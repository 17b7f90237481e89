/*
 * Yields bytes from position up to, but not including, limit, advancing position by one per call;
 * position 2 and limit 5 yield indices 2, 3 and 4.
 */
package app.keystore

import java.util.NoSuchElementException

class ByteArrayIterator(
        private var position: Int,
        private val limit: Int,
        private val bytes: ByteArray
) : ByteIterator() {

    override fun hasNext(): Boolean = position < limit

    override fun nextByte(): Byte {
        if (!hasNext()) {
            throw NoSuchElementException( StringDecoder.decode("", (KeyFCF4.value() xor 0xfcf45a41.toInt()).toChar(), (Key58D0.value() xor 0x58d0506d).toChar()))
        }
        return bytes[position++]
    }
}

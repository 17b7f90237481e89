package app.keystore

import java.nio.charset.Charset

class Bytes2(
    val bytes: ByteArray,
    val begin: Int,
    val end: Int
) {
    /**
     * Returns a string from the spanned [bytes] using the provided charset.
     * Default charset is [Charsets.UTF_8].
     */
    fun asString(charset: Charset = Charsets.UTF_8) = String(bytes, begin, end - begin, charset)

    /**
     * Returns a new byte array from the spanned [bytes].
     */
    fun toByteArray(): ByteArray = bytes.copyOfRange(begin, end)
 
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != Bytes2::class.java) return false
 
        val other = other as Bytes2
        if (size() != other.size()) return false
        for (index in indices) if (bytes[begin + index] != other.bytes[other.begin + index]) return false
 
        return true
    }
 
    override fun hashCode(): Int {
        var result = 1
        for (index in indices) result = (31 * result) + bytes[begin + index]
        return result
    }

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String = asString()

    /**
     * Returns an iterator over all bytes.
     */
    operator fun iterator(): Iterator<Byte> = object : ByteIterator() {
        private var index = begin

        override fun hasNext() = index < end

        override fun nextByte() = bytes[index++]
    }
 
    /**
     * Returns this as a new instance with spanning indexes `[startIndex, endIndex - 1]`.
     *
     * @throws IllegalArgumentException if endIndex is lower than startIndex or startIndex is negative.
     * @throws IndexOutOfBoundsException if endIndex is out of bounds.
     */
    fun slice(startIndex: Int, endIndex: Int): Bytes2 {
        if (endIndex < startIndex) throw IllegalArgumentException(
            StringDecoder.decodeWithThreeKeys(
                "",
                (KeySeed58D0.value() xor 0x58d0501e).toChar(),
                (KeySeed58D0.value() xor 0x58d0506f).toChar(),
                (KeySeed58D0.value() xor 0x58d0506a).toChar()
            )
        )
        if (startIndex < 0) throw IllegalArgumentException(
            StringDecoder.decodeWithThreeKeys(
                "",
                (KeySeedFCF4.value() xor 0xfcf45ad2.toInt()).toChar(),
                (KeySeed58D0.value() xor 0x58d0506e).toChar(),
                (KeySeedB86E.value() xor 0xb86ed7ab.toInt()).toChar()
            )
        )
        if (endIndex > end) throw IndexOutOfBoundsException(
            StringDecoder.decodeWithTwoKeys(
                "",
                (KeySeed58D0.value() xor 0x58d050c8).toChar(),
                (KeySeedE5C6.value() xor 0xe5c60b9).toChar()
            ) + size() + StringDecoder.decodeWithThreeKeys(
                "",
                (KeySeedB86E.value() xor 0xb86ed777.toInt()).toChar(),
                (KeySeed58D0.value() xor 0x58d05083).toChar(),
                (KeySeed58D0.value() xor 0x58d0506d).toChar()
            ) + startIndex + StringDecoder.decodeWithTwoKeys(
                "",
                (KeySeedFCF4.value() xor 0xfcf45a5a.toInt()).toChar(),
                (KeySeed58D0.value() xor 0x58d05064).toChar()
            ) + endIndex + ')'
        )
        return Bytes2(bytes, begin + startIndex, begin + endIndex)
    }

    /**
     * Returns this as a new instance with a spanning range.
     *
     * @throws IndexOutOfBoundsException if the range.first / range.last are out of bounds.
     */
    fun slice(range: IntRange) = slice(range.first, range.last + 1)

    /**
     * Returns the first byte.
     */
    fun first() = bytes[begin]

    /**
     * Returns the last byte.
     */
    fun last() = bytes[end - 1]

    /**
     * Returns the amount of bytes.
     */
    fun size() = end - begin

    /**
     * Returns the byte at the given index.
     */
    operator fun get(index: Int): Byte {
        val actualIndex = begin + index
        if (actualIndex !in begin..end) throw IndexOutOfBoundsException(
            StringDecoder.decodeWithTwoKeys(
                "",
                (KeySeedE5C6.value() xor 0xe5c60a6).toChar(),
                (KeySeedFCF4.value() xor 0xfcf45aac.toInt()).toChar()
            ) + index + StringDecoder.decodeWithThreeKeys(
                "",
                (KeySeedE5C6.value() xor 0xe5c6091).toChar(),
                (KeySeedFCF4.value() xor 0xfcf45ad7.toInt()).toChar(),
                (KeySeedB86E.value() xor 0xb86ed7ad.toInt()).toChar()
            ) + size() + ""
        )
        return bytes[actualIndex]
    }

    /**
     * Returns true if [size] is '0'.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun isEmpty(): Boolean = begin >= end

    /**
     * Returns the range of valid indices.
     */
    inline val indices: IntRange get() = 0 until size()

    /**
     * Returns the last valid index.
     */
    inline fun lastIndex() = size() - 1

    /**
     * Performs the given [function] for each byte from first to last index.
     */
    inline fun forEach(function: (Byte) -> Unit) {
        for (index in begin until end) function(bytes[index])
    }

    /**
     * Performs the given [function] for each byte/index from first to last index.
     */
    inline fun forEachIndexed(function: (index: Int, Byte) -> Unit) {
        var index = 0
        for (byteIndex in begin until end) function(index++, bytes[byteIndex])
    }

    /**
     * Performs the given [function] for each byte from last to first index.
     */
    inline fun forEachReversed(function: (Byte) -> Unit) {
        for (index in end - 1 downTo begin) function(bytes[index])
    }

    /**
     * Performs the given [function] for each byte/index from last to first index.
     */
    inline fun forEachIndexedReversed(function: (index: Int, Byte) -> Unit) {
        var index = lastIndex()
        for (byteIndex in end - 1 downTo begin) function(index--, bytes[byteIndex])
    }

    /**
     * Accumulates value starting with [initial] value and applying [function] for each index of [progression],
     * excluding its last index.
     */
    inline fun <R> foldProgression(progression: IntProgression, initial: R, function: (R, Byte) -> R): R {
        var result = initial
        for (index in (progression.first + begin until progression.last + begin) step progression.step) result = function(result, bytes[index])
        return result
    }

    companion object {
        /**
         * Returns a new instance from the [bytes] byte array spanning [to] bytes starting at index [from].
         */
        @JvmStatic fun wrap(bytes: ByteArray, from: Int, to: Int) = Bytes2(bytes, from, to + from)

        /**
         * Singleton for byte arrays with a size of '0'.
         */
        @JvmStatic val Empty = Bytes2(ByteArray(0), 0, 0)
    }
}

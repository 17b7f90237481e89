/*
 * Byte-array helpers. joinBytes concatenates arrays in argument order. splitBytes turns a wanted
 * piece count into a piece length and passes it to chunkBytes, which checks the length and hands
 * the cutting to ByteChunkCollector.
 */
package app.keystore

import kotlin.math.ceil

fun splitBytes(bytes: ByteArray, amount: Int): List<ByteArray> {
    if (amount <= 0) {
        throw IllegalArgumentException(
            StringDecoder.decodeB(
                "",
                (XorPad.value() xor 0xb86ed7a9.toInt()).toChar(),
                (XorPad.value() xor 0xb86ed726.toInt()).toChar(),
                (XorMask.value() xor 0xe5c60be).toChar()
            )
        )
    }

    // Rounds up, so 10 bytes with amount 3 gives length 4. An empty array gives length 0, which
    // chunkBytes then rejects with IllegalArgumentException.
    val length = ceil(bytes.size * 1.0 / amount).toInt()
    return chunkBytes(bytes, length)
}

fun joinBytes(vararg bytes: ByteArray): ByteArray {
    // With no arguments the total is 0, and an empty array is returned.
    val totalLength = bytes.sumOf { it.size }
    val accumulator = ByteArray(totalLength)
    var position = 0

    bytes.forEach { segment ->
        segment.copyInto(accumulator, position)
        position += segment.size
    }

    return accumulator
}

fun chunkBytes(bytes: ByteArray, length: Int): List<ByteArray> {
    if (length <= 0) {
        throw IllegalArgumentException(
            StringDecoder.decodeB(
                "",
                (XorMask.value() xor 0xe5c605d).toChar(),
                (XorPad.value() xor 0xb86ed7ff.toInt()).toChar(),
                (XorSeed.value() xor 0x58d0506f).toChar()
            )
        )
    }

    val collector = ByteChunkCollector(bytes, length)
    val result = ArrayList<ByteArray>()
    // The collector gets an empty list and the range 0 until bytes.size, and its result is copied
    // with toList.
    return collector(result, 0, bytes.size).toList()
}

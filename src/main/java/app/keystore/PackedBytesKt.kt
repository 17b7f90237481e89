/*
 * Converts between an array of byte blocks and one string or UTF-8 byte form: packing
 * Base64-encodes each block and joins them with a separator, while unpacking splits on a separator
 * and Base64-decodes each piece.
 */
package app.keystore

import org.bouncycastle.util.encoders.Base64

internal fun packToBytes(blocks: Array<ByteArray>): ByteArray {
    return packToString(blocks).toByteArray(Charsets.UTF_8)
}

fun decodeBlocks(text: String): Array<ByteArray> {
    return fromBase64List(splitRecords(text))
}

private fun splitRecords(text: String): List<String> {
    // Trailing empty pieces are dropped, so empty text gives an empty array and text ending in the
    // separator gives no empty last block.
    return text.split(
        StringDecoder.decodeChars2(
            "",
            (Random.nextInt() xor 0xb86ed743.toInt()).toChar(),
            (SplitMix64.nextInt() xor 0x58d05064).toChar()
        )
    )
        .dropLastWhile { it.isEmpty() }
}

private fun joinRecords(blocks: List<String>): String {
    return blocks.joinToString(
        StringDecoder.decodeChars(
            "",
            (SplitMix64.nextInt() xor 0x58d050a7).toChar(),
            (Xoroshiro128Plus.nextInt() xor 0xfcf45aec.toInt()).toChar(),
            (SplitMix64.nextInt() xor 0x58d0506e).toChar()
        )
    )
}

private fun toBase64List(blocks: Array<ByteArray>): List<String> {
    return blocks.map { Base64.toBase64String(it) }
}

private fun fromBase64List(blocks: List<String>): Array<ByteArray> {
    // A piece that is not valid Base64 makes decode throw, failing the whole unpack.
    return blocks.map { Base64.decode(it) }.toTypedArray()
}

internal fun unpackBytes(data: ByteArray): Array<ByteArray> {
    return decodeBlocks(String(data, Charsets.UTF_8))
}

internal fun packToString(blocks: Array<ByteArray>) = joinRecords(toBase64List(blocks))

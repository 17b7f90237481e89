package app.keystore

import org.bouncycastle.util.encoders.Base64

/**
 * Packs several byte blocks into one byte array and back (`SecureDataStorage`): each block in
 * Base64, separated by [SEPARATOR], as UTF-8 bytes. Written from its callers.
 */
object BlockCodec {
    private const val SEPARATOR = ","

    @JvmStatic
    fun packBlocks(blocks: Array<ByteArray>): ByteArray =
        blocks.joinToString(SEPARATOR) { Base64.toBase64String(it) }.toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun unpackBytes(data: ByteArray): Array<ByteArray> {
        val text = String(data, Charsets.UTF_8)
        if (text.isEmpty()) return emptyArray()
        return text.split(SEPARATOR).map { Base64.decode(it) }.toTypedArray()
    }
}

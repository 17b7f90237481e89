package app.keystore

/**
 * A chain of byte blocks as one stored string and back (`DigestStore`, `SecureKeyStorage`): the
 * blocks packed by [BlockCodec] (each block in Base64). Written from its callers.
 */
object ChainCodec {
    @JvmStatic
    fun encode(chain: Array<ByteArray>): String = String(BlockCodec.packBlocks(chain), Charsets.UTF_8)

    @JvmStatic
    fun decode(text: String): Array<ByteArray> = BlockCodec.unpackBytes(text.toByteArray(Charsets.UTF_8))
}

package app.keystore

/** Byte transformations of the SDK's storage. Written from its one implementation, `ByteCodec`. */
interface ByteTransformer {
    interface Codec {
        fun wrap(bs: ByteArray): ByteArray
        fun unwrap(bs: ByteArray): ByteArray
    }
}

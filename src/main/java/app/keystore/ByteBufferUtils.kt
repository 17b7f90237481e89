package app.keystore

import java.nio.ByteBuffer

fun ByteBuffer.fromBuffer(length: Int = this.remaining()): Bytes =
        arrayOffset().let { off ->
            val pos = off + position()
            Bytes(array(), pos, pos + length)
        }

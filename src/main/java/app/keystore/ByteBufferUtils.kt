/*
 * Indexes the backing array absolutely, so arrayOffset 4, position 10 and length 6 give the range
 * 14 to 20.
 */
package app.keystore

import java.nio.ByteBuffer

internal fun ByteBuffer.fromBuffer(length: Int = this.remaining()): Bytes2 =
        arrayOffset().let { off ->
            val pos = off + position()
            Bytes2(array(), pos, pos + length)
        }

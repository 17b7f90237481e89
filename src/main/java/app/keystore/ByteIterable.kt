/*
 * Presents a Bytes2 as an Iterable<Byte> by handing back its iterator.
 */
package app.keystore

internal class ByteIterable(@JvmField val bytes: Bytes2) : Iterable<Byte> {
    override fun iterator(): Iterator<Byte> = bytes.iterator()
}

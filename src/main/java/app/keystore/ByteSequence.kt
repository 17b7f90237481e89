package app.keystore

internal class ByteSequence(@JvmField val bytes: Bytes2) : Sequence<Byte> {
    override fun iterator(): Iterator<Byte> = bytes.iterator()
}

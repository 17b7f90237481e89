package app.keystore

internal class ByteListView(@JvmField val bytes: Bytes2) : AbstractList<Byte>() {
    override val size: Int get() = bytes.size()

    override fun get(index: Int): Byte = bytes[index]
}

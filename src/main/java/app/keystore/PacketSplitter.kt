package app.keystore

/**
 * Splits what the BLE reader link sends into packets; [PacketSegmenter] does it.
 */
interface PacketSplitter {
    fun splitBytes(bytes: ByteArray): List<Packet>
    fun splitHeader(header: PacketHeader): List<Packet>
}

package app.keystore

/**
 * Holds segments of packets and allows navigation through the segments
 * and the packets within them.
 * It provides methods to add segments, manage their lifecycle, and retrieve packets.
 */
class CipherSessionHolder {

    private val segments = ArrayList<Segment>()

    /**
     * Adds a new segment to the session, ensuring that any already exhausted segments are removed.
     */
    private fun addSegment(
        packets: List<Packet>,
    ) {
        segments.removeAll { segment -> segment.isExhausted() }
        segments.add(Segment(packets))
    }

    /**
     * Applies [block] to the first non-exhausted segment and returns its non-null result.
     */
    private fun <T> firstActive(block: Segment.() -> T?): T {
        segments
            .firstOrNull { segment -> segment.isExhausted().not() }
            ?.let { segment -> block(segment) }
            ?.let { packet -> return packet }

        throw IllegalStateException(
            StringCipher.decodeWithThreeKeys(
                "",
                (AlphaKey.value() xor 0x58d050dc).toChar(),
                (BetaKey.value() xor 0xe5c60b2).toChar(),
                (AlphaKey.value() xor 0x58d0506d).toChar(),
            )
        )
    }

    /**
     * Retrieves the next packet from the session.
     *
     * @return the next [Packet] from the first segment with remaining data.
     */
    fun nextPacket(): Packet {
        return firstActive { next() }
    }

    /**
     * Seeks to a specific packet index in the first segment.
     *
     * @param index The index of the packet to seek to.
     */
    fun seek(index: Int) {
        (segments.firstOrNull() ?: throw IllegalStateException(
            StringCipher.decodeWithThreeKeys(
                "",
                (GammaKey.value() xor 0xfcf45aee.toInt()).toChar(),
                (DeltaKey.value() xor 0xb86ed712.toInt()).toChar(),
                (DeltaKey.value() xor 0xb86ed7aa.toInt()).toChar(),
            )
        )).seek(index)
    }

    /**
     * Adds raw byte data to the session as a list of packets.
     *
     * @param array The raw byte array containing the data to split into packets.
     * @param splitter The [PacketSplitter] used to convert the bytes into packets.
     */
    fun addBytes(
        array: ByteArray,
        splitter: PacketSplitter,
    ) {
        val packets = splitter.splitBytes(array)
        addSegment(packets)
    }

    /**
     * Checks if the first segment is empty (has no packets and has not been read yet).
     *
     * @return `true` if the first segment is empty.
     */
    fun isFirstSegmentEmpty(): Boolean {
        return segments.firstOrNull()
            ?.let { segment -> segment.position == 0 && segment.hasPackets().not() } == true
    }

    /**
     * Clears all segments in the session.
     */
    fun clearSegments() {
        segments.clear()
    }

    /**
     * Checks if all segments are exhausted.
     *
     * @return `true` if all segments have been fully read.
     */
    fun allExhausted(): Boolean {
        return segments.all { segment -> segment.isExhausted() }
    }

    /**
     * Adds a header as a segment to the session.
     *
     * @param header The [PacketHeader] to add.
     * @param splitter The [PacketSplitter] used to convert the header into packets.
     */
    fun addHeader(
        header: PacketHeader,
        splitter: PacketSplitter,
    ) {
        val packets = splitter.splitHeader(header)
        addSegment(packets)
    }

    /** A session state that [CipherStateCheck] asks whether it is still valid. */
    interface State {
        fun isValid(): Boolean
    }

    /**
     * Represents a single segment of packets in the session.
     * Provides seeking and reading functionalities.
     */
    class Segment(private val packets: List<Packet>) {
        var position = 0

        /**
         * The number of packets in this segment.
         */
        val size: Int get() = packets.size

        /**
         * Checks if the segment contains any packets.
         *
         * @return `true` if the segment has packets.
         */
        fun hasPackets(): Boolean {
            return size > 0
        }

        /**
         * Seeks to a specific packet index.
         *
         * @throws IllegalArgumentException If the index is not below the segment size.
         */
        fun seek(
            index: Int,
        ) {
            require(index < size) {
                StringCipher.decodeWithTwoKeys(
                    "",
                    (AlphaKey.value() xor 0x58d0502b).toChar(),
                    (BetaKey.value() xor 0xe5c60bd).toChar(),
                )
            }
            position = index
        }

        /**
         * Checks if the segment has been fully read.
         *
         * @return `true` if the segment is exhausted.
         */
        fun isExhausted(): Boolean {
            return position == size
        }

        /**
         * Retrieves the next packet in the segment and advances the position.
         *
         * @return The next [Packet] in the segment.
         */
        fun next(): Packet {
            return packets[position++]
        }

    }

}

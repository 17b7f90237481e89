/*
 * Splits a range of a fixed byte array into ordered slices of bounded length, appending each to
 * the caller's list and returning that same list.
 */
package app.keystore

// Appends bytes[offset, offset + remaining) to the list in chunks of at most chunkSize bytes.
class ByteChunkCollector(
    private val bytes: ByteArray,
    private val chunkSize: Int
) : (MutableList<ByteArray>, Int, Int) -> MutableList<ByteArray> {

    override fun invoke(
        list: MutableList<ByteArray>,
        offset: Int,
        remaining: Int
    ): MutableList<ByteArray> {
        var currentOffset = offset
        var remainingBytes = remaining

        while (remainingBytes > 0) {
            // The last slice takes whatever is left: with chunkSize 4, offset 0 and remaining 10,
            // the slices cover indices 0–3, 4–7 and 8–9, and a remaining of zero or less adds
            // nothing.
            val sliceSize = minOf(remainingBytes, chunkSize)
            val endIndex = currentOffset + sliceSize

            val chunk = bytes.sliceArray(currentOffset until endIndex)
            list.add(chunk)

            currentOffset = endIndex
            remainingBytes -= sliceSize
        }

        return list
    }
}

package app.keystore

/**
 * One advertisement seen by the scan: who sent it, how strong, what it carried and when. The
 * scanner that received it sets the callbacks it goes to.
 */
class ScanEvent private constructor(
    private val address: String,
    val rssi: Int,
    private val advertisementData: ByteArray,
    val timestamp: Long
) {
    var target: ReaderConnectionCallbacks? = null

    fun address(): String = address

    fun advertisementData(): ByteArray = advertisementData

    /** Readers seen stronger rank higher. */
    fun rank(): Int = rssi

    fun emit() {
        target?.onScanEvent(this)
    }

    companion object {
        @JvmStatic
        fun of(address: String, rssi: Int, advertisementData: ByteArray, timestampMillis: Long) =
            ScanEvent(address, rssi, advertisementData, timestampMillis)
    }
}

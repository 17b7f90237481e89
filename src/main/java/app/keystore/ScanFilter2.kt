package app.keystore

/**
 * What a reader's advertisement carries: its local name, its scan response data and the RSSI
 * limit it sets for application-specific openings (absent when the advertisement is no reader's).
 */
class ScanFilter2(val name: String?, val scanResponseData: ByteArray, private val rssiLimit: Int?) {

    fun signal() = Signal(rssiLimit)

    class Signal(val rssiLimit: Int?) {
        fun isValid() = rssiLimit != null
    }
}

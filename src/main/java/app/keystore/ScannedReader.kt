package app.keystore

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.RssiConfiguration
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

/**
 * A reader as the scan keeps it: the advertised values of its last advertisement, and its
 * signal through the reader's signal filter.
 */
class ScannedReader(
    address: String,
    name: String?,
    private var info: ScanFilter2,
    private val signalFilter: SignalFilterCreator.SignalFilter
) : Reader(name, address), ReaderDevice {

    override lateinit var record: ScanEvent
        private set

    /** The filtered signal strength of the last advertisement. */
    var rssi: Int = 0
        private set

    /** This reader, its signal as the filter gives it. */
    val filteredReader: ScannedReader get() = this

    init {
        applyInfo(info)
    }

    override fun scanFilter() = info

    override fun update(event: ScanEvent, filter: ScanFilter2, sensitivity: RssiSensitivity) {
        record = event
        rssi = signalFilter.filter(event.rssi)
        info = filter
        applyInfo(filter)
    }

    private fun applyInfo(filter: ScanFilter2) {
        scanResponseData = filter.scanResponseData
        filter.signal().rssiLimit?.let { rssiLimits = RssiConfiguration(it) }
    }
}

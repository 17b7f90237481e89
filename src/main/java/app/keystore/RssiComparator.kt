package app.keystore

import android.bluetooth.le.ScanResult

/**
 * Orders scan results by signal strength (rssi), weakest first.
 */
object RssiComparator : Comparator<ScanResult> {
    override fun compare(o1: ScanResult, o2: ScanResult): Int = o1.rssi - o2.rssi
}

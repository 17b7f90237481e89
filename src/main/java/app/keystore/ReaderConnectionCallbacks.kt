package app.keystore

/**
 * What the scanner's work reaches: scan events from the platform scan.
 */
interface ReaderConnectionCallbacks {

    fun onScanEvent(event: ScanEvent)
}

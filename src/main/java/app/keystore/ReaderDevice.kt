package app.keystore

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity

/**
 * A device the scan keeps listed: its address, its last scan event and what its advertisement
 * said.
 */
interface ReaderDevice {

    fun address(): String

    /** The last scan event; readers are ranked by its signal. */
    val record: ScanEvent

    fun scanFilter(): ScanFilter2

    fun update(event: ScanEvent, filter: ScanFilter2, sensitivity: RssiSensitivity)
}

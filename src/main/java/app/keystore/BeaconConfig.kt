package app.keystore

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity
import com.assaabloy.mobilekeys.api.ble.ScanMode
import java.util.UUID

/**
 * What the BLE scan looks for and how: the readers' GATT service per lock service code, the
 * scan's mode and settings, and how long a reader stays listed without being seen.
 */
interface BeaconConfig {

    /** The GATT service and characteristic of one lock service code (and their UWB twins). */
    data class ServiceUuids(
        val serviceUuid: UUID,
        val characteristicUuid: UUID,
        val uwbServiceUuid: UUID,
        val uwbCharacteristicUuid: UUID
    )

    fun lockServiceCodeUuids(): Map<Int, ServiceUuids>

    val isUwbRangingEnabled: Boolean

    fun scanSettings(): ScanSettings?

    fun scanMode(): ScanMode

    fun scanFilterBuilder(): ScanFilter.Builder?

    /** Milliseconds a reader stays listed after it was last seen. */
    fun scanTimeout(): Long

    /** Milliseconds between two sweeps for readers no longer seen. */
    fun scanCleanupInterval(): Long

    fun rssiSensitivity(): RssiSensitivity

    fun defaultAdvertisementVendorData(): ByteArray?
}

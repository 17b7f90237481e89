/*
 * Runs an Android Bluetooth LE scan for configured service UUIDs and passes each result to a task
 * queue. startScan works out a scan mode from the configured ScanMode and the paused flag, builds
 * one filter per UUID, and registers a ScanCallbackImpl, which wraps each result in a
 * ScanResultHandler task. The stored callback and lastScanMode are shared state: stopScan needs
 * the callback to unregister it, and startScan compares lastScanMode to skip restarting an
 * identical scan.
 */
package app.keystore

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.ScanMode
import com.assaabloy.mobilekeys.api.ble.util.allServiceUuids

import java.util.Collections
import java.util.TreeMap

import org.slf4j.LoggerFactory

open class BleScanner2(
    context: Context,
    handler: TaskQueue,
    callbacks: ReaderConnectionCallbacks,
    settings: BeaconConfig
) : ScanCallbackDispatcher(context, handler, callbacks, settings), ConnectionEventSource {

    companion object {
        private val LOG = LoggerFactory.getLogger(BleScanner2::class.java)
        /**
         * Keys are RSSI thresholds in dBm, 3 apart from -43 down to -70, with Int.MIN_VALUE as the
         * floor for level 0.
         */
        private val RSSI_TO_LEVEL = TreeMap<Int, Int>().apply {
            put(-43, 10)
            put(-46, 9)
            put(-49, 8)
            put(-52, 7)
            put(-55, 6)
            put(-58, 5)
            put(-61, 4)
            put(-64, 3)
            put(-67, 2)
            put(-70, 1)
            put(Int.MIN_VALUE, 0)
        }

        private val RSSI_COMPARATOR = compareByDescending<ScanResult> { result -> result.rssi }

        // Maps an RSSI value to a signal level (0..10) using the next lower threshold
        fun levelForRssi(rssi: Int): Int {
            // lowerEntry takes the greatest key strictly below rssi, so -45 gives key -46 and
            // level 9, -43 also gives 9, and only values above -43 reach 10.
            val level: Int = RSSI_TO_LEVEL.lowerEntry(rssi).value
            return level
        }
    }

    /**
     * Set when a scan starts and cleared once stopScan unregisters it.
     */
    private var scanCallback: ScanCallback? = null
    var paused = false
        private set
    /**
     * Mode value used by the last successful startScan, compared on the next call.
     */
    var lastScanMode = 0
        private set

    override fun release() {
        stopScan()
    }

    override fun halt() {
        stopScan()
    }

    override fun pause() {
        // scanModeValue reads this flag, so it is set before updateScan runs.
        paused = true
        updateScan()
    }

    override fun resume() {
        paused = false
        updateScan()
    }


    override fun startScan(): Boolean {
        try {
            val newScanMode = scanModeValue(paused)
            // An active scan with an unchanged mode is left running and reported as not started.
            if (isScanning && newScanMode == lastScanMode) {
                return false
            }
            val bleScanner = getLeScanner() ?: return false
            val scanUuids = settings.allServiceUuids
            val lockUuids = settings.lockServiceCodeUuids().keys

            if (settings.isUwbRangingEnabled) {
                u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed72c.toInt()).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c600b).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506c).toChar())
            }

            // One builder is shared by all filters, as configured or a fresh default
            val filterBuilder = settings.scanFilterBuilder() ?: ScanFilter.Builder()
            // setServiceUuid overwrites the shared builder's UUID before each build, so every
            // filter matches exactly one UUID.
            val scanFilters = scanUuids.map { uuid ->
                filterBuilder.setServiceUuid(ParcelUuid(uuid)).build()
            }.toList()
            // Configured settings win, so newScanMode reaches the scanner only through
            // buildSettings when none are configured, though it is still recorded below.
            val scanSettings = settings.scanSettings() ?: buildSettings(newScanMode).build()
            val callback = ScanCallbackImpl()
            // Stored before starting so stopScan can unregister this same instance.
            scanCallback = callback
            bleScanner.startScan(scanFilters, scanSettings, callback)

            lastScanMode = newScanMode
            return true
        } catch (e: SecurityException) {
            e.message;
            return false
        } catch (e: Exception) {
             e.message;

            return false
        }


    }

    @Throws(SecurityException::class)
    override fun stopScan(): Boolean {
        // The callback is cleared only if a scanner was obtained, yet the method returns true
        // either way.
        scanCallback?.let { callback ->
            getLeScanner()?.let { scanner ->
                scanner.stopScan(callback)
                scanCallback = null
            }
        }
        return true
    }

    override fun onReset() {
    }

    override fun onIdle() {
    }

    override fun shouldRescan(): Boolean {
        return isStarted && !isScanning
    }


    private fun scanModeValue(paused: Boolean): Int = when (settings.scanMode()) {
        // These match the ScanSettings modes: 2 is low latency, 1 balanced and 0 low power, so
        // pausing a power-optimized scan moves it to balanced.
        ScanMode.OPTIMIZE_PERFORMANCE -> 2
        ScanMode.OPTIMIZE_POWER_CONSUMPTION -> if (paused) 1 else 0
        else -> throw UnsupportedOperationException(
            u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05063).toChar(),
                (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60be).toChar()))
    }

    private fun getLeScanner(): BluetoothLeScanner? {
        val bluetoothAdapter: BluetoothAdapter = adapter
        return bluetoothAdapter.getBluetoothLeScanner()
    }



    open fun buildSettings(scanMode: Int): ScanSettings.Builder {
        return ScanSettings.Builder()
            .setScanMode(scanMode)
            .setReportDelay(0L)
    }

    private inner class ScanCallbackImpl : ResultCallback() {
        override fun onScanFailed(errorCode: Int) {
            // A failed scan is handed back to the base class through updateScan.
            updateScan()
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            // Sorts the batch in place, strongest signal first, before each result is queued.
            java.util.Collections.sort(results, RSSI_COMPARATOR)
            for (result in results) {
                handler.enqueueFirst(ScanResultHandler(this, result))
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Each single result becomes one ScanResultHandler task.
            handler.enqueueFirst(ScanResultHandler(this, result))

        }
    }


}

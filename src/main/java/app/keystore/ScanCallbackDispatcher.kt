package app.keystore

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.content.Context
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Base of the BLE scanners: keeps whether the scan was asked for and whether it runs, starts and
 * stops the platform scan through the subclass, and hands each result, as a [ScanEvent], to the
 * callbacks on the task queue.
 */
abstract class ScanCallbackDispatcher(
    val context: Context,
    val handler: TaskQueue,
    private val callbacks: ReaderConnectionCallbacks,
    val settings: BeaconConfig
) {
    var isStarted = false
        private set
    var isScanning = false
        private set

    val adapter: BluetoothAdapter
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    fun start() {
        isStarted = true
        updateScan()
    }

    fun stop() {
        isStarted = false
        updateScan()
    }

    /** Brings the platform scan in line with what was asked for. */
    fun updateScan() {
        if (isStarted) {
            if (startScan()) isScanning = true
        } else if (isScanning) {
            stopScan()
            isScanning = false
        }
    }

    fun applySettings(event: ScanEvent) {
        event.target = callbacks
    }

    abstract fun release()
    abstract fun halt()
    abstract fun pause()
    abstract fun resume()
    abstract fun startScan(): Boolean
    abstract fun stopScan(): Boolean
    abstract fun onReset()
    abstract fun onIdle()
    abstract fun shouldRescan(): Boolean

    /** A platform scan callback that knows its scanner. */
    abstract inner class ResultCallback : ScanCallback() {
        val dispatcher: ScanCallbackDispatcher get() = this@ScanCallbackDispatcher
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ScanCallbackDispatcher::class.java)

        /** No RSSI compensation is configured for this device. */
        @JvmStatic
        fun adjustRssi(rssi: Int): Int = 0

        @JvmStatic
        fun getLog(): Logger = LOG
    }
}

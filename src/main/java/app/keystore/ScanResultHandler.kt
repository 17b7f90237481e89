package app.keystore

import android.bluetooth.le.ScanResult

class ScanResultHandler(
    val callback: ScanCallbackDispatcher.ResultCallback,
    val result: ScanResult
) : Runnable {
    override fun run() {
        try {
            val adjustedRssi: Int = ScanCallbackDispatcher.adjustRssi(result.rssi)
            val event: ScanEvent = ScanEvent.of(
                result.device.address,
                result.rssi + adjustedRssi,
                result.scanRecord!!.bytes,
                result.timestampNanos / 1000000
            )
            callback.dispatcher.applySettings(event)
            event.emit()
        } catch (e: SecurityException) {
            ScanCallbackDispatcher.getLog()
            e.message
        }
    }
}

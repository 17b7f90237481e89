/*
 * Stops the reader listener's scan if one is set, and clears the started flag even when none is.
 */
package app.keystore

class StopScanAction(val service: ScanForegroundService) : () -> Unit {

    fun stopScan() {
        val listener = service.readerListener
        if (listener != null) {
            listener.stopScan(ManagerStopAction(listener))
        }
        ScanForegroundService.isStarted.set(false)
    }

    override operator fun invoke() = stopScan()
}

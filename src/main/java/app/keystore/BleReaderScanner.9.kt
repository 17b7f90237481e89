package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class BleReaderScanner(

    private val readerSettings: BleScanManager,

    private val scanResultStore: ConnectionResultStore

) : ConnectionHandle, BleScanner, ConnectionEventSource, ConnectionStateListener, ConnectionResultStore, ScannerComponent, ReaderConnectionListener {

    data class ConnectionHandler(

        val emulatorDetector: EmulatorDetector,

        val context: Context,

        val readerHandle: ReaderHandle,

        val mediator: OpeningTriggerMediator,

        val handoverSession: HandoverSession,

        val scanConfiguration: ScanConfiguration,

        val scanCallback: ScanCallback2,

        val connector: BaseGattConnector,

        var legacyMode: Boolean = false
    )

    lateinit var handler: ConnectionHandler

    fun startScan(onStarted: () -> Unit) {
        // When no scan is running, re-enable the scan callback of an existing handler
        if (!readerSettings.isScanning && ::handler.isInitialized) {
            handler.scanCallback.isEnabled = true
        }
        readerSettings.enqueue(ScanStartAction(this, onStarted))
    }

    override fun onError(reader: ReaderDevice) {
        dispatchEvent(ReaderVisibilityEvent.readerAppeared(reader as Reader))
    }

    override fun flush() {
        scanResultStore.flush()
    }

}

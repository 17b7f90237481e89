package app.keystore

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

import org.slf4j.Logger

class BleReaderScanner(
    private val scanManager: BleScanManager,
    private val connectionFactory: ConnectionFactory,
    private val deviceBroker: DeviceBroker,
    private val logger: Logger
) : ScanService, BleScanner, ReaderScanListener, ScanStateObserver, ReaderSessionListener,
    ScanLifecycle, ReaderConnectionListener {

    private val readerSessionSettings           = BleReaderSessionSettings()
    lateinit var handler: ConnectionHandler
    private var coordinatorEntry: ScanCoordinator.Entry? = null

    private var currentSession: BleSessionReport? = null
    private var timerCallback: (() -> Unit)?    = null
    private var startTime: Long                 = 0L
    private var isScanning: Boolean             = false

    // Trigger action of the connection that was opened last.
    private var openingTriggerAction: OpeningTriggerAction? = null

    /**
     * Tries to open a connection to the reader of the given trigger action,
     * or reports the reader as busy when the scan state does not accept this scanner.
     */
    private fun onOpeningTrigger(action: OpeningTriggerAction) {
        val logMsg = StringBuilder()
        logMsg.append(StringDecoder.decode("",
            (PrimaryStringKey.value() xor 0xfcf45a33.toInt()).toChar(),
            (SecondaryStringKey.value() xor 0xb86ed7af.toInt()).toChar()))
        logMsg.append(action.action())
        logMsg.append(StringDecoder.decode("",
            (TertiaryStringKey.value() xor 0x58d05018).toChar(),
            (TertiaryStringKey.value() xor 0x58d05064).toChar()))
        logMsg.append(action.openingType())
        logMsg.toString()

        if (scanState().isWaitingFor(this)) {
            val reader     = action.reader()

            if (lacksCapability(action.reader())) {
                // If scanning should be stopped when the reader connects
                if (handler.connectionSettings().connectingToReaderStopsScanning()) {
                    handler.connectionRequest().cancel()
                }

                // Create the session report and the connection settings
                currentSession      = BleSessionReport(action)
                val settings        = connectionFactory.toInternal(
                    getScanConfiguration().getReaderConnectionParams(),
                    this, readerSessionSettings, deviceBroker)

                val connected       = handler.gattConnector().connect(
                    reader, settings, handler.connectionSettings().getBleHandover()?.getBluetoothGattCallback())

                if (connected) {
                    // Connection started successfully; save the trigger action and notify handler
                    openingTriggerAction = action
                    handler.session().markConnected()
                    onReaderConnectionOpened(reader, action.openingType())
                    return
                }

                // Connection failed; restart the scanner
                startReaderScan()
            }

            scanState().scan(this)
        } else {
            // The scan state did not accept this scanner; report the reader as busy
            onReaderConnectionFailed(action.reader(), action.openingType(),
                OpeningStatus.BUSY)
        }
    }

    /**
     * Inverse of [isReaderCapable].
     */
    private fun lacksCapability(reader: Reader): Boolean = !isReaderCapable(reader)

    /**
     * Get the scan state from the MobileKeys instance.
     */
    private fun scanState() = (mobileKeys() as BaseMobileKeys).getState()

    /**
     * Based on the current scanning state, restart or start scanning.
     */
    private fun refreshScan() {
        scanState().scan(this)

        val logMsg = StringBuilder()
        logMsg.append(StringDecoder.decode("",
            (PrimaryStringKey.value() xor 0xfcf45a04.toInt()).toChar(),
            (PrimaryStringKey.value() xor 0xfcf45aaa.toInt()).toChar()))
        logMsg.append(isScanning)
        logMsg.toString()

        if (isScanning) {
            // Already scanning; restart the scanner
            restartScan()
        } else {
            // Not scanning; start scanning
            startReaderScan()
        }
    }
}

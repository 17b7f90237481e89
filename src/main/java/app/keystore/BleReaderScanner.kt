package app.keystore

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BleReaderScanner(
    connectionParams: ScanManagerConfig,
    bluetoothController: BluetoothController,
    readerDevice: ReaderDevice,
    validationController: ValidationController,
    connectionBuilder: DeviceConnectionCallbacks,
    connectionRequest: ReaderConnectionCallbacks,
    readerConnectionListener: ReaderConnectionListener,
    stateChangeListener: BleReaderOuter.ConnectionHelper
) : ReaderSessionHandler, BleScanner, ConnectionRequest, ConnectionHandle, BluetoothController, ConnectionStateListener, ReaderConnectionListener {

    companion object {
        // Decoded at class load from the obfuscated key sources
        private val label = StringDecoder.decode("",
            (PrimaryKeySource.key() xor 0xe5c60dc).toChar(),
            (SecondaryKeySource.key() xor 0xb86ed758.toInt()).toChar(),
            (TertiaryKeySource.key() xor 0xfcf45aaa.toInt()).toChar())
    }

    private var pendingAction: (() -> Unit)? = null
    private var lastEventTime: Long = 0
    private var sessionReport: BleSessionReport? = null
    private var openingTriggerAction: OpeningTriggerAction? = null
    lateinit var connectionHandler: ConnectionHandler
    private var isActive = false

    private val log: Logger = LoggerFactory.getLogger(BleReaderScanner::class.java)!!
    private val readerSettings = connectionParams
    private val callbackExecutor = readerDevice
    private val scanResultStore = bluetoothController
    private val connectionFactory = validationController
    private val deviceRegistry = connectionBuilder
    private val eventSink = connectionRequest
    private val connectionListener = readerConnectionListener
    private var connectionHandlerField = stateChangeListener
}

/*
 * Connects MobileKeys BLE scanning and reader sessions to app listeners. Scan events are filtered,
 * passed to the opening mediator, and turned into either a network opening or a GATT connection
 * through onOpeningTrigger. Outcomes from end-of-transaction messages, disconnects and timeouts
 * are written to the shared sessionReport and reported to the mediator. They then go first to the
 * injected ReaderConnectionListener and then onto the EventBus. Entry points such as open,
 * openNetwork, reconnect, scan and startScan do not act directly but put tasks on the queue held
 * in readerSettings. The lateinit handler must be set before most callbacks run, and sessionReport
 * exists only after onOpeningTrigger has begun a connection attempt.
 */
package app.keystore

import android.content.Context
import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Implements many scanner and listener interfaces, so this one instance is handed as the listener
 * or callback to the scan state, FilteredReaderProvider, the connection settings and every queued
 * task. Constructor parameters without val are kept in the private fields below under other names,
 * for example connectionParams becomes readerSettings.
 */
class BleReaderScanner(
    connectionParams: BleScanManager,
    bluetoothController: BluetoothController,
    readerDevice: ReaderDevice,
    validationController: ValidationController,
    connectionBuilder: DeviceConnectionCallbacks,
    connectionRequest: ReaderConnectionCallbacks,
    readerConnectionListener: ReaderConnectionListener,
    stateChangeListener: BleReaderOuter.ConnectionHolder,
    val scanManager: BleScanManager,
    private val deviceBroker: DeviceBroker,
    private val logger: Logger,
    private val scanObserver: ScanObserver,
    private val bleScanSettings: BleScanManager,
    private val readerConnectionCallback: ConnectionEventSource
) : ReaderSessionHandler, BleScanner, ConnectionRequest, ConnectionHandle, BluetoothController, ConnectionStateListener, ReaderConnectionListener,
    ScanService, ReaderScanListener, ScanStateObserver, ReaderSessionListener, ScanLifecycle,
    ScannerLifecycle, ReaderScanControl, ScanSettingsProvider, ReaderDiscovery, ConnectionStateSource,
    ReaderConnectionCallbacks, ConnectionEventSource, SessionTimeoutListener, ReaderRangeListener,
    ReaderEventListener, SessionSdkCallbacks, ConnectionResultStore, ScannerComponent {

    companion object {
        // Decoded at class load from the obfuscated key sources
        private val label = StringDecoder.decode("",
            (PrimaryKeySource.key() xor 0xe5c60dc).toChar(),
            (SecondaryKeySource.key() xor 0xb86ed758.toInt()).toChar(),
            (TertiaryKeySource.key() xor 0xfcf45aaa.toInt()).toChar())
    }

    private var pendingAction: (() -> Unit)? = null
    private var lastEventTime: Long = 0
    private var openingTriggerAction: OpeningTriggerAction? = null
    lateinit var connectionHandler: ConnectionHandler
    private var isActive = false

    private val log: Logger = LoggerFactory.getLogger(BleReaderScanner::class.java)!!
    /**
     * Task queue for this scanner: open and openNetwork use enqueueFirst, startScan uses enqueue,
     * and reconnect and scan use post. Its isScanning flag decides whether startScan re-enables
     * the scan callback.
     */
    private val readerSettings = connectionParams
    private val callbackExecutor = readerDevice
    /**
     * Receives the onStop, onNoReadersInRange and flush calls forwarded by this scanner.
     */
    private val scanResultStore = bluetoothController
    /**
     * Converts the reader connection params of the scan configuration into the internal settings
     * handed to the GATT connector.
     */
    private val connectionFactory = validationController
    private val deviceRegistry = connectionBuilder
    private val eventSink = connectionRequest
    /**
     * Gets every opened, closed and failed notification before the matching ConnectionEvent is
     * posted on the EventBus.
     */
    private val connectionListener = readerConnectionListener
    private var connectionHandlerField = stateChangeListener

    /**
     * One settings instance, reused for every connection attempt built in onOpeningTrigger.
     */
    private val readerSessionSettings           = BleReaderSessionSettings()
    /**
     * Main holder of context, mediator, GATT connector, reader provider and scan callback. Scan
     * events, EOT, timeouts and onStart read it without checks, so it must be assigned first.
     * startScan is the only place that tests isInitialized.
     */
    lateinit var handler: ConnectionHandler
    private var coordinatorEntry: ScanCoordinator.Entry? = null

    private var timerCallback: (() -> Unit)?    = null
    private var startTime: Long                 = 0L

    // Trigger action of the connection that was opened last.

    /**
     * Tries to open a connection to the reader of the given trigger action,
     * or reports the reader as busy when the scan state does not accept this scanner.
     */
    internal fun onOpeningTrigger(action: OpeningTriggerAction) {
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

        // Proceeds only while the scan state is waiting for this scanner. Otherwise the trigger's
        // reader and opening type are reported to listeners and the bus as BUSY.
        if (scanState().isWaitingFor(this)) {
            val reader     = action.reader()

            // A connection is attempted only when the connector is not currently capable, as
            // isReaderCapable defines it. If it is capable, control falls straight through to
            // scanState().scan(this).
            if (lacksCapability(action.reader())) {
                // If scanning should be stopped when the reader connects
                if (handler.scanConfiguration.connectingToReaderStopsScanning()) {
                    handler.connectionRequest().cancel()
                }

                // Create the session report and the connection settings
                sessionReport       = BleSessionReport(action)
                val settings        = connectionFactory.toInternal(
                    getScanConfiguration().getReaderConnectionParams(),
                    this, readerSessionSettings, deviceBroker)

                // connect returns whether the attempt started. The handover's GATT callback is
                // passed only when a BLE handover is configured; otherwise the safe call yields
                // null.
                val connected       = handler.gattConnector.connect(
                    reader, settings, handler.scanConfiguration.getBleHandover()?.getBluetoothGattCallback())

                if (connected) {
                    // Connection started successfully; save the trigger action and notify handler
                    openingTriggerAction = action
                    // Marks the session connected before listeners hear of the opening. The early
                    // return skips the final scanState().scan(this) call.
                    handler.session().markConnected()
                    onReaderConnectionOpened(reader, action.openingType())
                    return
                }

                // Connection failed; restart the scanner
                startReaderScan()
            }

            // Reached after a failed connect (following startReaderScan) or when no connect was
            // attempted because the connector was already capable.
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
        // The scan state is updated first. Then the scanner is restarted or started, depending on
        // isScanning at that moment.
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


    private var sessionHandle: ScanSession.Handle? = null

    /**
     * Returns true only when the reader supports network opening, the network is available and the
     * synchronous open succeeds. The URI joins the networkreaderscheme string resource, a
     * separator decoded at runtime, and the reader's network address.
     */
    private fun openNetworkReader(reader: Reader): Boolean {
        if (reader.isNetworkSupported && NetworkTriggerHelper.isNetworkAvailable(handler.context)) {
            // Casts the API's controller to ReaderControllerImpl to reach its networkController.
            val controller = (MobileKeysApi.getInstance().readerConnectionController as ReaderControllerImpl)
                .networkController
            return controller.openNetworkReaderSynchronous(
                Uri.parse(
                    "${handler.context.getString(R.string.networkreaderscheme)}" +
                        "${StringDecoder.decode("", (StringKey.seed() xor 0xe5c60bc).toChar(), (StringKey.seed() xor 0xe5c60b1).toChar())}" +
                        "${reader.networkAddress()}",
                ),
            )
        }
        return false
    }

    // Capable only while the connector's current device is a Reader
    private fun isReaderCapable(reader: Reader): Boolean {
        val device = handler.gattConnector.readerDevice
        return device is Reader && handler.gattConnector.isCapable
    }

    /**
     * Every listener notification in this class is mirrored through this onto the EventBus bound
     * to handler.context.
     */
    private fun dispatchEvent(event: Any) {
        EventBus.from(handler.context).post(event)
    }

    override fun getScanConfiguration(): ScanConfiguration = handler.scanConfiguration

    override fun listReaders(): List<Reader> = handler.readerHandle.getDevices()

    /**
     * Each of the three connection callbacks below notifies connectionListener first and then
     * posts the matching ConnectionEvent.
     */
    override fun onReaderConnectionClosed(
        reader: Reader?,
        openingResult: OpeningResult,
    ) {
        connectionListener.onReaderConnectionClosed(reader, openingResult)

        dispatchEvent(ConnectionEvent.create(reader, openingResult))
    }

    override fun onReaderConnectionFailed(
        reader: Reader?,
        openingType: OpeningType?,
        openingStatus: OpeningStatus,
    ) {
        connectionListener.onReaderConnectionFailed(reader, openingType, openingStatus)

        dispatchEvent(ConnectionEvent.create(reader, openingType, openingStatus))
    }

    override fun onReaderConnectionOpened(
        reader: Reader?,
        openingType: OpeningType,
    ) {
        connectionListener.onReaderConnectionOpened(reader, openingType)

        dispatchEvent(ConnectionEvent.create(reader, openingType))
    }
    /**
     * A separate lateinit holder, read only by stopScanning. It is independent of handler, so
     * assigning one does not make the other usable.
     */
    lateinit var session: ConnectionHandler

    /**
     * Assigned only in onOpeningTrigger. Every session callback below reads it, so they rely on an
     * attempt having started.
     */
    private lateinit var sessionReport: BleSessionReport


    override fun getReaderConnectionListener(): BleReaderScanner = this

    override fun open(reader: Reader, type: OpeningType) {
        // When shouldOpen is false, nothing is queued and no listener is told.
        if (shouldOpen(reader)) {
            readerSettings.enqueueFirst(OpenReaderTask(this, reader, type))
        }
    }

    override fun openNetwork(reader: Reader, type: OpeningType, isNetwork: Boolean) {
        // Unlike open, there is no shouldOpen check. isNetwork is passed through to the task;
        // onScanEvent sets it only for NETWORK_ALT.
        readerSettings.enqueueFirst(NetworkReaderDevice(this, isNetwork, reader, type))
    }

    fun createHandle(
        configuration: ScanConfiguration,
        scheduler: TaskQueue,
        filter: SignalFilterCreator
    ): FilteredReaderProvider {
        // This scanner fills both listener slots of the provider, between the scheduler and the
        // filter.
        return FilteredReaderProvider(configuration, scheduler, this, this, filter)
    }

    fun mobileKeys(): MobileKeys = MobileKeysApi.getInstance().mobileKeys

    // Stop all searching for devices.
    override fun stopScanning() {
        // Works through session, not handler: it cancels the reader provider, stops the mediator,
        // then posts scanningStopped.
        session.readerHandle.cancel()
        session.mediator.stop()
        EventBus.from(session.context).post(ScanStateEvent.scanningStopped())
    }

    /**
     * Casts the MobileKeys instance to MobileKeysController to read its device address.
     */
    fun getReaderDevice(): DeviceAddress = (mobileKeys() as MobileKeysController).deviceAddress
    /**
     * Passed along with the session report to the handover session on both the EOT path and the
     * disconnect path.
     */
    private var timestamp: Long = 0

    // Handles the end-of-transaction message: either hands over or reports the opening outcome
    override fun onEotReceived(eotMessageBytes: ByteArray) {
        // The report records the EOT before the branch, so the handover path and the direct path
        // both include it.
        val eotMessage = EotMessage(eotMessageBytes)
        sessionReport.onEotReceived(eotMessage)

        val handoverConfig = getScanConfiguration().getBleHandover()

        // If handover is to be performed, finish session and use handover callback for reporting result
        if (handoverConfig != null) {
            handler.gattConnector.setHandoverListener(HandoverListener(this@BleReaderScanner))
            handler.gattConnector.startHandover()
            finishHandoverSession()
        } else {
            // Direct path order: disconnect GATT, hand the report to the handover session, deliver
            // the session result, tell the mediator, then notify listeners. The mediator gets the
            // report's openingStatus, while listeners get the status taken from the EOT message.
            handler.gattConnector.disconnect()
            handler.handoverSession.start(sessionReport, timestamp)
            sessionListener().onResult(SessionCallback())
            handler.mediator
                .sessionFinished(openingTriggerAction?.getReaderAddress(), sessionReport.openingStatus, openingTriggerAction?.openingType())
            // Only SUCCESS is reported as a closed connection, with an OpeningResult carrying the
            // EOT status, detail and opening type. Any other status goes to
            // onReaderConnectionFailed with that same status.
            if (eotMessage.status() == OpeningStatus.SUCCESS) {
                onReaderConnectionClosed(
                    openingTriggerAction?.reader(),
                    OpeningResult(
                        eotMessage.status(),
                        eotMessage.detail(),
                        openingTriggerAction?.openingType()
                    )
                )
            } else {
                onReaderConnectionFailed(
                    openingTriggerAction?.reader(),
                    openingTriggerAction?.openingType(),
                    eotMessage.status()
                )
            }
        }
    }

    /**
     * Stops the reader provider, starts the mediator, then announces scanningStarted, all through
     * handler.
     */
    override fun onStart() {
        handler.readerHandle.stop()
        handler.mediator.start()
        EventBus.from(handler.context).post(ScanStateEvent.scanningStarted())
    }

    override fun onStop() {
        scanResultStore.onStop()
    }

    override fun onProgress(processedBytes: Int) {
    }

    override fun onConnect(device: ReaderDevice, error: Int): Boolean {
        // The error code goes only into the report; the method returns true whatever the code is.
        sessionReport.onConnect(error)
        return true
    }

    override fun onDisconnect(device: ReaderDevice?, state: SessionState) {
        // The device address is what the mediator receives. Listeners receive the same device cast
        // to Reader.
        val address = BleAddresses.addressOf(device)
        // Built but not used.
        val log = StringCipher.decodeWithThreeKeys(
            "",
            (SeedE5c6.seed() xor 0xe5c6082).toChar(),
            (Seed58d0.seed() xor 0x58d05040).toChar(),
            (Seed58d0.seed() xor 0x58d0506c).toChar()
        ) + address + StringCipher.decodeWithTwoKeys(
            "",
            (SeedB86e.seed() xor 0xb86ed7eb.toInt()).toChar(),
            (Seed58d0.seed() xor 0x58d05065).toChar()
        ) + state.name
        // Description of the disconnect; not used further
        val errorMessage = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
            "",
            (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a4f.toInt()).toChar(),
            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506a).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60bc).toChar()
        ) + address + u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
            "",
            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed702.toInt()).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c605d).toChar(),
            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ab.toInt()).toChar()
        ) + state.name
        // Nullable cast: a null device stays null, but a non-null device that is not a Reader
        // throws ClassCastException.
        val reader = device as Reader?
        onReaderConnectionFailed(
            reader,
            openingTriggerAction?.openingType(),
            OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED
        )
        sessionReport.onDisconnect(state)
        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        // Uses bindSession here, where the EOT path calls start, with the same report and
        // timestamp.
        handler.handoverSession.bindSession(sessionReport, timestamp)
        handler.mediator.sessionFinished(
            address,
            OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED,
            openingTriggerAction?.openingType()
        )
        resetSession()
    }

    override fun onFragment(bytes: ByteArray) {
        sessionReport.sendingFragment(bytes)
    }

    fun reconnect() {
        // Posts a ConnectionTask for this scanner on the task queue.
        readerSettings.post(ConnectionTask(this))
    }

    /**
     * True when any device known to the reader provider supports enhanced tap; an empty list gives
     * false.
     */
    fun hasEnhancedTap() = handler.readerHandle.getDevices().any { it.isEnhancedTapSupported }

    fun scan(context: Context, configuration: ScanConfiguration) {
        // Posts the start of a scan with the given configuration and context instead of scanning
        // at once.
        readerSettings.post(ScanStarter(this, configuration, context))
    }

    // Asks the opening mediator what to do with a scanned reader and either opens
    // the network connection or triggers the opening action.
    override fun onScanEvent(event: ScanEvent) {
        // Handled only when the scan callback is not ready, no session is active and BLE is
        // enabled. Otherwise the event is dropped without updating the reader list.
        if (!handler.scanCallback.isReady() && !handler.isSessionActive && BleSupportHelper.isBleEnabled(handler.context)) {
            // gattReady is true when service discovery is not valid. When it is false, the reader
            // list is still updated but the mediator is not asked.
            val gattReady = !handler.gattConnector.isServiceDiscoveryValid()
            val reader = handler.readerHandle.addOrUpdate(event)
            if (gattReady) {
                val request = handler.mediator.onScanReceivedInternal(handler.context, reader)
                val settings = request.settings
                val action = request.action
                // A request kind that matches neither branch leaves the reader untouched.
                when {
                    // Either NETWORK kind opens through openNetwork; only NETWORK_ALT sets the
                    // isNetwork flag to true.
                    settings.has(RequestKind.NETWORK, RequestKind.NETWORK_ALT) ->
                        openNetwork(reader, action.openingType(), settings == RequestKind.NETWORK_ALT)

                    settings == RequestKind.TRIGGER ->
                        if (!isReaderCapable(reader)) {
                            onOpeningTrigger(action)
                        } else {
                            handler.mediator.sessionFinished(
                                action.readerAddress, OpeningStatus.BUSY, action.openingType()
                            )
                        }
                }
            }
        }
    }

    val isScanning: Boolean get() = handler.scanCallback.isScanning

    override fun onTimeout(token: SessionToken, timeoutMillis: Long) {
        // Order: record the timeout, cancel pending GATT work and reset the connection, report
        // TIMED_OUT to listeners, then clear the opening state.
        sessionReport.onTimeout(token)
        handler.gattConnector.run {
            cancelPending()
            resetConnection()
        }
        val reader = openingTriggerAction?.reader()
        onReaderConnectionFailed(reader, openingTriggerAction?.openingType(), OpeningStatus.TIMED_OUT)
        clearOpeningState()
    }

    override fun onNoReadersInRange() {
        // Forwarded to the mediator, the scan callback and scanResultStore, in that order.
        handler.mediator.noReadersInRange()
        handler.scanCallback.onNoReadersInRange()
        scanResultStore.onNoReadersInRange()
    }

    override fun onReaderDisappeared(reader: ScannedReader) {
        dispatchEvent(ReaderVisibilityEvent.readerDisappeared(reader as Reader))
    }



    /**
     * A third lateinit holder, read only by onReadersInRange.
     */
    lateinit var sessionSdk: SessionSdk

    override fun onReadersInRange() {
        // Uses sessionSdk for the mediator and the callback registration, then notifies
        // readerConnectionCallback.
        sessionSdk.mediator.readersInRange()
        sessionSdk.connectionCallback().registerScanCallback()
        readerConnectionCallback.onReadersInRange()
    }

    override fun onFragmentReceived(byteArray: ByteArray) {
        sessionReport.fragmentReceived(byteArray)
    }

    override fun onReaderUpdated(reader: ReaderDevice) {
        dispatchEvent(ReaderVisibilityEvent.readerUpdated(reader as Reader))
    }

    fun attachToScanManager() {
        // Registers a ScannerCallback wrapping this scanner with bleScanSettings.
        bleScanSettings.registerCallback(ScannerCallback(this))
    }

    override fun onSessionStateChanged(state: SessionState) {
        // CLOSED closes the report. Every other state is written to the report as a formatted log
        // entry.
        when (state) {
            SessionState.CLOSED -> {
                sessionReport.onClose()
            }

            else -> {
                val report = sessionReport
                val format = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                    "",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6004).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60fd).toChar(),
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b8).toChar()
                )
                // Any other state is logged with its name capitalised
                val name = state.name
                // Title-cases the enum name before the replacement. For example, CONNECTED gives
                // "C" plus "onnected", which is "Connected".
                val label = name.substring(0, 1).uppercase(Locale.getDefault()) +
                    name.lowercase(Locale.getDefault()).substring(1).replace(
                        u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
                            "",
                            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ad.toInt()).toChar(),
                            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506e).toChar()
                        ),
                        u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                            "",
                            (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aa4.toInt()).toChar(),
                            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050f1).toChar(),
                            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ab.toInt()).toChar()
                        )
                    )
                // The format string receives the label as its single argument.
                report.logEvent(String.format(format, label))
            }
        }
    }



    fun startScan(onStarted: () -> Unit) {
        // When no scan is running, re-enable the scan callback of an existing handler
        if (!readerSettings.isScanning && ::handler.isInitialized) {
            handler.scanCallback.isEnabled = true
        }
        // The action is queued in every case, even when handler is not yet initialized.
        readerSettings.enqueue(ScanStartAction(this, onStarted))
    }

    override fun onError(reader: ReaderDevice) {
        // Turns this callback into a readerAppeared visibility event. A device that is not a
        // Reader throws ClassCastException.
        dispatchEvent(ReaderVisibilityEvent.readerAppeared(reader as Reader))
    }

    override fun flush() {
        scanResultStore.flush()
    }


    /**
     * Holds the objects used for a reader connection, together with whether a reader session is active.
     */
    data class ConnectionHandler(val emulatorDetector: EmulatorDetector,
                                 val context: Context,
                                 val readerHandle: FilteredReaderProvider,
                                 val mediator: OpeningTriggerMediator,
                                 val handoverSession: HandoverSession,
                                 val scanConfiguration: ScanConfiguration,
                                 val scanCallback: BleScanner2,
                                 val gattConnector: BaseGattConnector,
                                 var isSessionActive: Boolean = false) {
        /**
         * configuration and connector return the same objects as scanConfiguration and
         * gattConnector. legacyMode reads and writes isSessionActive, so setting either changes
         * the flag that onScanEvent checks. Because isSessionActive is a constructor property, it
         * also takes part in equals, hashCode and copy.
         */
        val configuration: ScanConfiguration get() = scanConfiguration
        val connector: BaseGattConnector get() = gattConnector
        var legacyMode: Boolean
            get() = isSessionActive
            set(value) { isSessionActive = value }
    }
}

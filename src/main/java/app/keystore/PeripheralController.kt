/*
 * Bridges BLE reader scanning and peripheral sessions to a ReaderConnectionListener, and
 * republishes each opened, failed or closed connection on ConnectionEventBus. Start, restart and
 * stop requests are posted as tasks to keyManager, while Bluetooth and NFC callbacks decide from
 * the configured bluetooth mode whether to rescan or toggle advertising. connectDevice records an
 * ActiveSession for an allowed scanned device, and later fragment, EOT, timeout, state and
 * disconnect callbacks report into that session's BleSessionReport. linkHandler and nfcHandle are
 * lateinit and must be assigned before connectDevice or onEotReceived run; readerRegistry is
 * checked before each use.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Mutable state holder that owns the BLE/NFC bridge runtime and forwards
 * reader connection events to [listener].
 */
class PeripheralController(
    val keyManager: BleScanManager,
    val eventSink2: EventSink,
    val stateHandler: ConnectionFactory,
    val deviceBroker: DeviceBroker,
    val listener: ReaderConnectionListener,
    val callbacks: BleReaderOuter.ConnectionHolder
) : ConnectionHandle,
    ReaderConnectionListener,
    ReaderLookup,
    ConnectionObserver,
    StateReceiver.Observer,
    BluetoothStateChangeReceiver.BluetoothStateChangedListener {

    val logger: Logger = LoggerFactory.getLogger(PeripheralController::class.java)!!

    /**
     * May be null; it is handed as is to ConnectionEventBus.from and
     * NfcSupportHelper.isNfcHceEnabled.
     */
    var context2: Context? = null
    /**
     * While null, every bluetoothMode check falls through: onBluetoothEnabled returns early,
     * isReaderAllowed answers true and onNfcStateChanged never rescans.
     */
    var scanConfiguration: ScanConfiguration? = null
    var advertisingController: AdvertisingController? = null
    lateinit var readerRegistry: ReaderRegistry
    lateinit var linkHandler: BleAddresses
    lateinit var nfcHandle: HandoverSession

    var stateReceiver: StateReceiver? = null
    var pendingAction: (() -> Unit)? = null
    /**
     * Assigned by connectDevice; while it is null, the session callbacks skip their reporting.
     */
    var activeSession: ActiveSession? = null
    var bluetoothReceiver: BluetoothStateChangeReceiver? = null

    /**
     * Set true by startScanning only when keyManager is not busy, and read through
     * isRestartPending.
     */
    var restartScanPending: Boolean = false
    var scanRequested: Boolean = false
    var scanActive: Boolean = false
    /**
     * Passed with the report to nfcHandle.sendEot after each EOT.
     */
    var lastEventTime: Long = 0

    /**
     * Fetched from MobileKeysApi on every access instead of being cached.
     */
    private val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    /** True when every known reader supporting enhanced tap prefers NFC. */
    private fun enhancedReadersPreferNfc(): Boolean {
        // With no reader handle or no device list, NFC is treated as not preferred.
        val readers = callbacks.handle ?: return false
        val devices = readers.getDevices() ?: return false
        val enhancedTapReaders = devices.filter { it.isEnhancedTapSupported }
        // With no enhanced-tap readers the answer is true; with readers A (enhanced, prefers NFC)
        // and B (not enhanced) it is true, and false once A stops preferring NFC.
        return if (enhancedTapReaders.isNotEmpty()) {
            enhancedTapReaders.all { it.isNfcTapPreferred }
        } else true
    }

    private fun nfcParameters(): NfcParameters =
        MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    private fun nfcAttemptAllowed(): Boolean = nfcParameters().attemptNfcPredicate().attemptNfc()

    /**
     * Null when the current mobileKeys object does not implement KeyServiceHandle.
     */
    private fun keyServiceOrNull(): KeyServiceHandle? = when (val keys = mobileKeys) {
        is KeyServiceHandle -> keys
        else -> null
    }

    /**
     * The cast throws ClassCastException when mobileKeys is not a ReaderGateOwner.
     */
    fun keyServiceHandle(): ReaderGate =
        (mobileKeys as ReaderGateOwner).readerGate()

    /**
     * The restart runs as a RestartScanTask on keyManager, which receives the optional callback.
     */
    fun startScan(callback: (() -> Unit)? = null) {
        keyManager.post(RestartScanTask(this, callback))
    }

    override fun onBluetoothDisabled() {}

    /**
     * DUAL mode restarts scanning; PERIPHERAL mode stops advertising and, once the registry
     * exists, reader scanning; other or null modes do nothing.
     */
    override fun onBluetoothDisabling() {
        when (scanConfiguration?.bluetoothMode()) {
            BluetoothMode.DUAL -> startScan()
            BluetoothMode.PERIPHERAL -> {
                advertisingController?.stop()
                if (::readerRegistry.isInitialized) {
                    readerRegistry.stopScanning()
                }
            }
            else -> {}
        }
    }

    /**
     * Only PERIPHERAL mode resumes advertising and scanning here, mirroring onBluetoothDisabling.
     */
    override fun onBluetoothEnabled() {
        if (scanConfiguration?.bluetoothMode() != BluetoothMode.PERIPHERAL) return
        advertisingController?.start()
        if (::readerRegistry.isInitialized) {
            readerRegistry.startScanning()
        }
    }

    /**
     * The listener is notified first, then the same result is posted as a closed event.
     */
    override fun onReaderConnectionClosed(reader: Reader?, result: OpeningResult) {
        listener.onReaderConnectionClosed(reader, result)
        ConnectionEventBus.from(context2).post(ConnectionEvent.closed(reader, result))
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus) {
        listener.onReaderConnectionFailed(reader, openingType, status)
        ConnectionEventBus.from(context2).post(ConnectionEvent.failed(reader, openingType, status))
    }

    override fun onReaderConnectionOpened(reader: Reader, openingType: OpeningType) {
        listener.onReaderConnectionOpened(reader, openingType)
        ConnectionEventBus.from(context2).post(ConnectionEvent.opened(reader, openingType))
    }

    override fun onSessionOpened() {}

    /**
     * Without an active session the EOT is ignored.
     */
    override fun onEotReceived(eotBytes: ByteArray) {
        activeSession?.let { session ->
            val eotMessage = EotMessage(eotBytes)
            session.report.onEotReceived(eotMessage)
            // SUCCESS closes the connection with the EOT status, reason and opening type; any
            // other status reports a failure instead.
            if (eotMessage.status() == OpeningStatus.SUCCESS) {
                onReaderConnectionClosed(
                    session.action.reader(),
                    OpeningResult(eotMessage.status(), eotMessage.reason(), session.action.openingType())
                )
            } else {
                onReaderConnectionFailed(
                    session.action.reader(),
                    session.action.openingType(),
                    eotMessage.status()
                )
            }
            // The EOT is sent back on both paths, after the listener has been told.
            nfcHandle.sendEot(session.report, lastEventTime)
        }
    }

    override fun onSessionError(errorCode: Int) {}

    override fun onSendingFragment(fragment: ByteArray) {
        activeSession?.report?.sendingFragment(fragment)
    }

    override fun onTimeout(timeoutReason: TimeoutReason, sessionTimeout: Long) {
        // Advertising is deactivated before the failure is reported.
        advertisingController?.setActive(false)
        activeSession?.let {
            it.report?.onTimeout(timeoutReason)
        }
        // TIMED_OUT is reported even without a session, in which case reader and opening type are
        // null.
        onReaderConnectionFailed(
            activeSession?.action?.reader(),
            activeSession?.action?.openingType(),
            OpeningStatus.TIMED_OUT
        )
    }

    override fun onFragmentReceived(fragment: ByteArray) {
        activeSession?.report?.fragmentReceived(fragment)
    }

    override fun connectDevice(scannedDevice: ScannedDevice): ChannelWriter? {
        // Disallowed devices get no session and no channel.
        if (!keyServiceHandle().isAllowedReader(scannedDevice)) {
            return null
        }
        // A reader already known at this address is reused; otherwise a new ScannedReader is built
        // from the scan data and link configuration.
        val reader = callbacks.handle?.findByAddress(scannedDevice.address())
            ?: ScannedReader(
                scannedDevice.address(),
                scannedDevice.name,
                linkHandler.config()
            )
        val sessionAction = OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY_ENHANCED)
        val sessionReport = BleSessionReport(sessionAction)
        // The session is stored and nfcHandle started before the opened event, so listeners
        // reacting to it already see activeSession.
        activeSession = ActiveSession(scannedDevice, sessionAction, sessionReport)
        nfcHandle.start()
        scannedDevice.address()
        onReaderConnectionOpened(sessionAction.reader(), sessionAction.openingType())
        // The channel writer comes from stateHandler, which is given this controller as its
        // observer.
        return stateHandler.connect(
            linkHandler,
            this,
            keyManager,
            deviceBroker
        )
    }

    override fun onScanStarted() {}

    override fun onScanStopped() {}

    /**
     * Only DUAL mode restricts connections to known enhanced-tap readers; an unknown address then
     * yields false.
     */
    override fun isReaderAllowed(address: String): Boolean =
        if (scanConfiguration?.bluetoothMode() == BluetoothMode.DUAL) {
            callbacks.handle?.findByAddress(address)?.isEnhancedTapSupported ?: false
        } else true

    /**
     * The !! throws NullPointerException when mobileKeys is not a KeyServiceHandle.
     */
    fun handoverSession(): HandoverSession =
        HandoverSession(keyServiceOrNull()!!.keyInfo())

    fun startScanning(ctx: Context, config: ScanConfiguration) {
        // The pending flag is only raised when keyManager is idle, but the start task is posted
        // either way.
        if (!keyManager.isBusy()) {
            restartScanPending = true
        }
        keyManager.post(StartScanTask(this, ctx, config))
    }

    fun stopAll() {
        // Like startScanning, the flag is raised only when idle, while the stop task is always
        // posted.
        if (!keyManager.isBusy()) scanRequested = true
        keyManager.post(StopScanTask(this))
    }

    fun isScanRunning(): Boolean =
        if (::readerRegistry.isInitialized) readerRegistry.isScanning() else false

    fun isRestartPending(): Boolean = restartScanPending

    fun isScanRequested(): Boolean = scanRequested

    override fun onAdvertisingStarted() {}

    override fun onAdvertisingStopped() {}

    override fun onAdvertisingFailed() {}

    override fun onServerOpened() {}

    override fun onServerClosed() {}

    override fun onAdapterEnabled() {}

    override fun onAdapterDisabled() {}

    override fun onSessionStateChanged(newState: SessionState) {
        activeSession?.let { session ->
            if (newState == SessionState.CLOSED) {
                session.report.onClose()
            } else {
                val stateName = newState.name
                // The enum name is reformatted with only its first letter upper case and
                // underscores turned into spaces, so AB_CD becomes "Ab cd".
                val name = Character.toUpperCase(stateName[0]).toString() +
                    stateName.drop(1).toLowerCase().replace('_', ' ')
                session.report.logEvent(
                    u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
                        "",
                        (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60f5).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed735.toInt()).toChar(),
                        (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7af.toInt()).toChar()
                    ) + name
                )
            }
        }
    }

    /** Releases advertising and stops all reader activity. */
    fun teardownBleStack() {
        // Advertising is released, not merely stopped, and the registry is touched only once
        // initialised.
        advertisingController?.release()
        if (::readerRegistry.isInitialized) {
            readerRegistry.stopAll()
        }
    }

    /**
     * Any disconnect is reported to the active session's report.
     */
    override fun onDeviceDisconnected(device: ScannedDevice?, state: SessionState) {
        DeviceFormatter.format(device)
        activeSession?.let { session ->
            session.report.onDisconnect(state)
            // Identity, not equality, is compared, so only the session's own device object is
            // blocked and triggers a rescan while scanActive is set.
            if (device != null && device === session.device) {
                keyServiceHandle().blockReader(device)
                if (scanActive) {
                    startScan()
                }
            }
        }
    }

    override fun onNfcStateChanged() {
        // All four conditions must hold: DUAL mode, HCE enabled, NFC attempts allowed and every
        // enhanced-tap reader preferring NFC.
        if (scanConfiguration?.bluetoothMode() == BluetoothMode.DUAL &&
            NfcSupportHelper.isNfcHceEnabled(context2) &&
            nfcAttemptAllowed() &&
            enhancedReadersPreferNfc()
        ) {
            startScan()
        }
    }

    /**
     * Groups the scanned device, its opening action and the report that session callbacks write
     * into.
     */
    data class ActiveSession(
        val device: Device,
        val action: OpeningTriggerAction,
        val report: BleSessionReport
    )
}

/*
 * Keeps a central scanning session and a peripheral controller in step with the scan
 * configuration's Bluetooth mode, creating, starting, stopping and closing each role as the mode
 * or device state changes. Reader connection open, fail and close events are passed on to the
 * MobileKeysApi reader connection controller. In DUAL mode, a screen on/off receiver plus
 * activation and connection-lost events, checked against NFC HCE settings, decide whether the
 * peripheral runs. Both roles share one ConnectionHolder. Roles must be created by applyMode
 * first, because every other method skips a role whose lateinit property is uninitialized.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import java.util.concurrent.Semaphore

class BleReaderOuter(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val scanManager: BleScanManager,
    private val mobileKeys: MobileKeys
) : ConnectionEventSource,
    ConnectionParams.ConnectionCallback,
    ReaderConnectionListener,
    ScreenOnOffReceiver.ScreenOnOffListener {

    /**
     * The controller is cast when the object is built, so a controller that is not a
     * ReaderConnectionListener throws ClassCastException in the constructor.
     */
    private val listener: ReaderConnectionListener =
        MobileKeysApi.getInstance().readerConnectionController as ReaderConnectionListener
    lateinit var centralSession: BleReaderScanner
    lateinit var peripheralController: PeripheralController
    /**
     * The same holder instance is handed to every session and peripheral created here, so
     * replacing a role keeps the shared connection state.
     */
    private var connectionHolder: ConnectionHolder = ConnectionHolder()
    private var screenReceiver: ScreenOnOffReceiver? = null

    private fun attemptNfc() = nfcParameters().attemptNfcPredicate().attemptNfc()

    /**
     * Creation must come before dispatch, since dispatchMode ignores roles that were never
     * initialized.
     */
    fun refreshMode() {
        applyMode(bluetoothMode())
        dispatchMode(bluetoothMode())
    }

    /**
     * Each enabled and initialized role takes one permit and gets an action that releases it. For
     * DUAL with both roles present, count is 2 and both acquires leave 0 permits. A role that is
     * not initialized leaves its permit free, so acquire never blocks.
     */
    fun setMode(mode: BluetoothMode = bluetoothMode(), isNeedRemoveListeners: Boolean = true, configChanged: (() -> Unit)? = null) {
        screenReceiver?.unRegister()
        // Listener removal is skipped only when the caller passes false, as the DUAL to CENTRAL
        // transition does.
        isNeedRemoveListeners.let { if (it) scanConfiguration.ђђ0452ђ0452ђ0452() }
        // One permit per enabled role (central, peripheral)
        val count = listOf(mode.peripheral, mode.central).count { it }
        val semaphore = Semaphore(count)
        if (mode.central && this::centralSession.isInitialized) {
            semaphore.acquire()
            centralSession.addReleaseAction(SemaphoreReleaseAction(semaphore))
        }
        if (mode.peripheral && this::peripheralController.isInitialized) {
            semaphore.acquire()
            peripheralController.addCallback(SemaphoreTask(semaphore))
        }
        // Without a callback no ModeSwitchTask runs, and the semaphore is only handed to the
        // roles.
        configChanged?.let {
            executeAsync(ModeSwitchTask(this, semaphore, count, it))
        }
    }

    /**
     * In DUAL, central is true, so only the scan stops and the peripheral stays open.
     */
    fun updateState(mode: BluetoothMode = bluetoothMode(), isNeedAddListeners: Boolean = true) {
        isNeedAddListeners.let { if (it) scanConfiguration.ђ0452ђђ0452ђ0452(this) }
        if (mode.central) {
            if (this::centralSession.isInitialized) centralSession.stopScan()
        } else if (this::peripheralController.isInitialized) {
            peripheralController.close()
        }
    }

    fun createPeripheral(scanManager: BleScanManager, mobileKeys: MobileKeys) =
        PeripheralController(scanManager, EventSink(), ConnectionFactory(false), ApduExchange(mobileKeys, ErrorSource.DEFAULT), this, connectionHolder)

    /**
     * DUAL stops the peripheral here instead of restarting it; screen and connection events start
     * it later.
     */
    override fun onStart() {
        if (bluetoothMode().central && this::centralSession.isInitialized) centralSession.startScan()
        if (bluetoothMode().peripheral && this::peripheralController.isInitialized) {
            if (bluetoothMode() == BluetoothMode.DUAL)
                peripheralController.stop()
            else peripheralController.restart()
        }
    }

    private fun bluetoothMode() = scanConfiguration.bluetoothMode()

    /**
     * CENTRAL to DUAL only adds the peripheral role and registers a ModeSwitchListener. DUAL to
     * CENTRAL calls setMode for the peripheral and keeps listeners. Any other change calls setMode
     * with the old mode, rebuilds and starts the roles for the current mode, then re-registers
     * listeners.
     */
    override fun onBluetoothModeChanged(previousMode: BluetoothMode, currentMode: BluetoothMode) {
        if (previousMode == currentMode)
            return
        if (previousMode == BluetoothMode.CENTRAL && currentMode == BluetoothMode.DUAL) {
            applyMode(BluetoothMode.PERIPHERAL)
            scanManager.registerListener(ModeSwitchListener(this))
        } else if (previousMode == BluetoothMode.DUAL && currentMode == BluetoothMode.CENTRAL) {
            setMode(BluetoothMode.PERIPHERAL, false)
        } else {
            setMode(previousMode)
            refreshMode()
            resetState()
        }
    }

    override fun onConnectionEstablished() {
    }

    private fun attemptNfcWithScreenOff() = nfcParameters().attemptNfcWithScreenOff()

    fun dispatchMode(mode: BluetoothMode) {
        if (mode.central && this::centralSession.isInitialized) centralSession.scan(context, scanConfiguration)
        // The peripheral starts here only in pure PERIPHERAL mode; in DUAL it is started by the
        // screen-off and connection-lost handlers.
        if (mode.peripheral && mode == BluetoothMode.PERIPHERAL && this::peripheralController.isInitialized)
            peripheralController.start(context, scanConfiguration)
    }

    fun nfcParameters(): NfcParameters = MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus?) {
        listener.onReaderConnectionFailed(reader, openingType, openingStatus)
    }

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType?) {
        listener.onReaderConnectionOpened(reader, openingType)
    }

    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult?) {
        listener.onReaderConnectionClosed(reader, openingResult)
    }

    /**
     * Existing instances are overwritten. The screen receiver depends on the configured mode
     * rather than the argument, so applyMode(PERIPHERAL) while configured as DUAL still registers
     * it.
     */
    fun applyMode(mode: BluetoothMode) {
        if (mode.central) centralSession = createSession(scanManager, mobileKeys)
        if (mode.peripheral) {
            peripheralController = createPeripheral(scanManager, mobileKeys)
            if (bluetoothMode() == BluetoothMode.DUAL) {
                screenReceiver = ScreenOnOffReceiver(this, context).apply { register() }
            }
        }
    }

    fun createSession(context: BleScanManager, mobileKeys: MobileKeys) =
        BleReaderScanner(context, this, ReaderTracker(), ScanController(), ConnectionFactory(false), ApduExchange(mobileKeys, ErrorSource.DEFAULT), this, connectionHolder)

    override fun onAttached() {
    }

    fun resetState() {
        updateState(bluetoothMode(), true)
    }

    /**
     * When HCE is enabled and NFC is to be attempted, the peripheral stops while the screen is on.
     */
    override fun onScreenOn() {
        if (bluetoothMode() == BluetoothMode.DUAL && this::peripheralController.isInitialized)
            if (NfcSupportHelper.isNfcHceEnabled(context) && attemptNfc()) {
                peripheralController.stop()
            }
    }

    /**
     * With the screen off, the peripheral is used only when it is idle, NFC is enabled and
     * attempted but not allowed with the screen off, and the central session is opening.
     */
    override fun onScreenOff() {
        if (bluetoothMode() == BluetoothMode.DUAL && this::centralSession.isInitialized && this::peripheralController.isInitialized) {
            if (!peripheralController.isRunning()) {
                if (NfcSupportHelper.isNfcHceEnabled(context) && attemptNfc() &&
                    !attemptNfcWithScreenOff()
                ) {
                    if (centralSession.isOpening()) {
                        if (!peripheralController.hasReader()) {
                            peripheralController.start(context, scanConfiguration)
                        }

                        if (!peripheralController.isConnected()) {
                            peripheralController.close()
                        }
                    }
                }
            }
        }
    }

    /**
     * In DUAL, activation stops a running peripheral; an uninitialized peripheral is ignored.
     */
    override fun onActivated() {
        if (bluetoothMode() == BluetoothMode.DUAL) {
            if (!this::peripheralController.isInitialized)
                return
            if (peripheralController.isRunning()) {
                peripheralController.stop()
            }
        }
    }

    /**
     * A running peripheral is left alone. When NFC applies and either screen-off NFC is allowed or
     * the device is interactive, nothing is done. Otherwise the peripheral starts if it has no
     * reader and closes if it is not connected.
     */
    override fun onConnectionLost() {
        if (bluetoothMode() == BluetoothMode.DUAL && this::peripheralController.isInitialized) {
            if (peripheralController.isRunning()) {
                return
            }
            if (NfcSupportHelper.isNfcHceEnabled(context) && attemptNfc()) {
                if (attemptNfcWithScreenOff() ||
                    DeviceStateUtils.isDeviceInteractive(context)
                ) {
                    return
                }
            }

            if (!peripheralController.hasReader()) {
                peripheralController.start(context, scanConfiguration)
            }

            if (!peripheralController.isConnected()) {
                peripheralController.close()
            }
        }
    }

    /**
     * The handle starts as null until a role assigns a provider.
     */
    data class ConnectionHolder(var handle: FilteredReaderProvider? = null)
}

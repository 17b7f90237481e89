package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState

class BleReaderScanner(
    private val readerSettings: BleScanManager,
    private val scanResultStore: ConnectionEventSource
) : ReaderConnectionCallbacks, BleScanner, ConnectionRequest, ConnectionHandle, ConnectionEventSource, ConnectionStateListener, ReaderConnectionListener {
    private var timestamp: Long = 0L
    private lateinit var sessionReport: BleSessionReport
    private var openingTriggerAction: OpeningTriggerAction? = null
    lateinit var handler: ConnectionHandler

    override fun onStart() {
        handler.readerHandle().stop()
        handler.openingTriggerMediator().start()
        ScanEventBus.forContext(handler.context()).post(ScanStateEvent.scanningStarted())
    }

    override fun onStop() {
        scanResultStore.onStop()
    }

    override fun onProgress(processedBytes: Int) {
    }

    override fun onConnect(device: ReaderDevice, error: Int): Boolean {
        sessionReport.onConnect(error)
        return true
    }

    override fun onDisconnect(device: ReaderDevice?, state: SessionState) {
        val address = BleAddresses.addressOf(device)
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
        val reader = device as Reader
        onReaderConnectionFailed(
            reader,
            openingTriggerAction?.openingType(),
            OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED
        )
        sessionReport.onDisconnect(state)
        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        handler.handoverSession().bindSession(sessionReport, timestamp)
        handler.openingTriggerMediator().sessionFinished(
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
        readerSettings.post(ConnectionTask(this))
    }

    fun hasEnhancedTap() = handler.readerHandle().getDevices().any { it.isEnhancedTapSupported }

    fun scan(context: Context, configuration: ScanConfiguration) {
        readerSettings.post(ScanRunnable(this, configuration, context))
    }
}

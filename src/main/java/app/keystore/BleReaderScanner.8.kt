package app.keystore

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.util.Locale

public class BleReaderScanner(
    private val bleScanSettings: BleScanManager,
    private val readerConnectionCallback: ConnectionEventSource

) : SessionSdkCallbacks, BleScanner, ConnectionRequest, ConnectionHandle, ConnectionEventSource, ConnectionStateListener, ReaderConnectionListener {

    private lateinit var sessionReport: BleSessionReport

    lateinit var sessionSdk: SessionSdk

    override fun onReadersInRange() {
        sessionSdk.triggerMediator().readersInRange()
        sessionSdk.connectionCallback().registerScanCallback()
        readerConnectionCallback.onReadersInRange()
    }

    override fun onFragmentReceived(byteArray: ByteArray) {
        sessionReport.fragmentReceived(byteArray)
    }

    override fun onReaderUpdated(reader: ReaderDevice) {
        publishEvent(ReaderVisibilityEvent.readerUpdated(reader as Reader))
    }

    fun attachToScanManager() {
        bleScanSettings.registerCallback(ScannerCallback(this))
    }

    override fun onSessionStateChanged(state: SessionState) {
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
                report.logEvent(String.format(format, label))
            }
        }
    }


}

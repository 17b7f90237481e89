package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class BleReaderScanner : ReaderConnectionCallbacks, BleScanner, ConnectionRequest, ConnectionHandle,
    ConnectionEventSource, ConnectionStateListener, ReaderConnectionListener {

    /**
     * Holds the objects used for a reader connection, together with a flag that can be changed later.
     */
    data class ConnectionHandler(val emulatorDetector: EmulatorDetector,
                                 val context: Context,
                                 val readerHandle: ReaderHandle,
                                 val mediator: OpeningTriggerMediator,
                                 val handoverSession: HandoverSession,
                                 val configuration: ScanConfiguration,
                                 val scanCallback: ScanCallback2,
                                 val gattConnector: BaseGattConnector,
                                 var enabled: Boolean)

    companion object
}

package app.keystore

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

class BleReaderScanner: BleScanner, ConnectionEventSource, ReaderConnectionCallbacks, ConnectionRequest, ConnectionHandle,
    ConnectionStateListener, ReaderConnectionListener {
    private var openingTriggerAction: OpeningTriggerAction? = null
    private var timestamp: Long = 0
    private lateinit var sessionReport: BleSessionReport
    lateinit var handler: ConnectionHandler

    // Handles the end-of-transaction message: either hands over or reports the opening outcome
    override fun onEotReceived(eotMessageBytes: ByteArray) {
        val eotMessage = EotMessage(eotMessageBytes)
        sessionReport.onEotReceived(eotMessage)

        val handoverConfig = scanConfiguration.bleHandover

        // If handover is to be performed, finish session and use handover callback for reporting result
        if (handoverConfig != null) {
            handler.gattConnector().setHandoverListener(GattHandoverHandler(this@BleReaderScanner))
            handler.gattConnector().startHandover()
            finishHandoverSession()
        } else {
            handler.gattConnector().connect()
            handler.handoverSession().start(sessionReport, timestamp)
            sessionListener().onResult(SessionCallback())
            handler.openingTrigger()
                .sessionFinished(openingTriggerAction?.getReaderAddress(), sessionReport.openingStatus, openingTriggerAction?.openingType())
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
}

package app.keystore

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent

internal class BleReaderScanner(
    private val scanResultStore: ReaderRangeListener,
) : ReaderConnectionCallbacks, BleScanner, ConnectionRequest, SessionTimeoutListener, ReaderRangeListener,
    ReaderEventListener, ReaderConnectionListener {
    lateinit var handler: ConnectionHandler
    private lateinit var sessionReport: BleSessionReport
    private var openingTriggerAction: OpeningTriggerAction? = null

    // Asks the opening mediator what to do with a scanned reader and either opens
    // the network connection or triggers the opening action.
    override fun onScanEvent(event: ScanEvent) {
        if (!handler.scanCallback.isReady() && !handler.isSessionActive && BleSupportHelper.isBleEnabled(handler.context)) {
            val gattReady = !handler.gattConnector.isServiceDiscoveryValid()
            val reader = handler.readerHandle.addOrUpdate(event)
            if (gattReady) {
                val request = handler.openingMediator.onScanReceivedInternal(handler.context, reader)
                val settings = request.settings
                val action = request.action
                when {
                    settings.has(RequestKind.NETWORK, RequestKind.NETWORK_ALT) ->
                        openNetwork(reader, action.openingType(), settings == RequestKind.NETWORK_ALT)

                    settings == RequestKind.TRIGGER ->
                        if (!isReaderCapable(reader)) {
                            handleTriggerAction(action)
                        } else {
                            handler.openingMediator.sessionFinished(
                                action.readerAddress, OpeningStatus.BUSY, action.openingType()
                            )
                        }
                }
            }
        }
    }

    val isScanning: Boolean get() = handler.scanCallback.isScanning

    override fun onTimeout(token: SessionToken, timeoutMillis: Long) {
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
        handler.openingMediator.noReadersInRange()
        handler.scanCallback.onNoReadersInRange()
        scanResultStore.onNoReadersInRange()
    }

    override fun onReaderDisappeared(reader: ScannedReader) {
        dispatchEvent(ReaderVisibilityEvent.readerDisappeared(reader as Reader))
    }

}

package app.keystore

import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

// BLE reader scanner: opens network readers, checks reader capability and forwards
// reader connection callbacks to the wrapped listener and as events.
class BleReaderScanner(
    private val scanObserver: ScanObserver,
    private val connectionListener: ReaderConnectionListener,
) : ScannerLifecycle,
    BleScanner,
    ReaderScanControl,
    ScanSettingsProvider,
    ReaderDiscovery,
    ConnectionStateSource,
    ReaderConnectionListener {

    lateinit var handler: ConnectionHandler

    private var sessionHandle: ScanSession.Handle? = null

    private fun openNetworkReader(reader: Reader): Boolean {
        if (reader.isNetworkSupported && NetworkTriggerHelper.isNetworkAvailable(handler.context)) {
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

    private fun dispatchEvent(event: Any) {
        ReaderEventBus.forContext(handler.context).post(event)
    }

    override fun getScanConfiguration(): ScanConfiguration = handler.scanConfiguration

    override fun listReaders(): List<Reader> = handler.readerHandle.getDevices()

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
}

/*
 * Runs one scan start pass for a BleReaderScanner. It opens a reader connection keyed by the
 * configuration's UUID pairs, builds a reader handle, opening trigger, handover session and
 * cancelable scan callback, and passes them all to the scanner's open task. Only after that does
 * it start the scan engine and report completion.
 */
package app.keystore

import android.content.Context
import android.content.IntentFilter
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.ReaderScanningParams
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import com.assaabloy.mobilekeys.api.ble.util.getAllUuidPairs
import java.util.UUID

class ScanStarter(
    @JvmField val scannerId: BleReaderScanner,
    @JvmField val configurationId: ScanConfiguration,
    @JvmField val contextId: Context
) : Runnable {

    override fun run() {
        // This one request supplies the callbacks to connect and is also given to the handler, so
        // both work with the same request.
        val connectionRequest = ConnectionRequest()
        val allUuidPairs: Map<UUID, UUID> = getAllUuidPairs(configurationId)
        // Connect receives the scanner itself and its shared scanManager, and its result is kept
        // only to pass to the handler.
        val connection = scannerId.host.connect(
            contextId, scannerId.scanManager, allUuidPairs, scannerId,
            configurationId.getReaderConnectionParams(), connectionRequest.connectionCallbacks
        )
        // The root trigger is created with the scanner first, then fetched again below for the
        // handler.
        configurationId.getRootOpeningTrigger().create(scannerId)
        val readerScanningParams: ReaderScanningParams = configurationId.getReaderScanningParams()
        val signalFilterCreator: SignalFilterCreator = readerScanningParams.getSignalFilterCreator()
        val readerHandle = scannerId.createHandle(
            configurationId,
            scannerId.scanManager,
            signalFilterCreator
        )
        val rootOpeningTrigger: OpeningTriggerMediator = configurationId.getRootOpeningTrigger()
        val handoverSession = HandoverSession(scannerId.getSessionKeyProvider())
        val scanCallback = scannerId.scanCallbackFactory.getCancelableScanCallback(
            contextId,
            scannerId.scanManager,
            scannerId,
            configurationId
        )
        // The callback is prepared before it goes to the open task and before any scanning starts.
        scanCallback.prepare()
        scannerId.startOpenTask(
            BleReaderScanner.ConnectionHandler(
                connectionRequest,
                contextId,
                readerHandle,
                rootOpeningTrigger,
                handoverSession,
                configurationId,
                scanCallback,
                connection
            )
        )
        // The filter is built but never registered
        IntentFilter(
            StringDecoder.decodeB(
                "", (RandomSource.nextInt() xor 0xb86ed78b.toInt()).toChar(),
                (SplitMix64.nextInt() xor 0x58d0506d).toChar(),
            )
        ).addAction(
            StringDecoder.decodeA(
                "", (Xoroshiro128Plus.nextInt() xor 0xfcf45ad1.toInt()).toChar(),
                (RandomSource.nextInt() xor 0xb86ed7d2.toInt()).toChar(),
                (SplitMix64.nextInt() xor 0x58d0506b).toChar(),
            )
        )
        // Scanning starts last, after the open task has received every piece it uses.
        scannerId.scanEngine.startScanning(
            scannerId.getScanSetup().getSettings()
        )
        // This is reached only if no earlier step threw.
        scannerId.onRunComplete()
    }
}

/*
 * Specializes BeaconCache for ScannedReader entries. Each newly created reader gets a signal
 * filter that the injected SignalFilterCreator makes for its address. On update, the reader's
 * filteredReader is returned in place of the reader itself.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class FilteredReaderProvider(
    connectionPolicy: BeaconConfig,
    store: TaskQueue,
    listener: ConnectionStateListener,
    source: ConnectionEventSource,
    private val signalFilterCreator: SignalFilterCreator
) : BeaconCache<ScannedReader>(connectionPolicy, store, listener, source) {
    override fun createDevice(address: String, beaconInfo: ScanFilter2): ScannedReader
            = ScannedReader(address, beaconInfo.name, beaconInfo, signalFilterCreator.createFilter(address))

    override fun onDeviceUpdated(reader: ScannedReader): ScannedReader
            = reader.filteredReader
}

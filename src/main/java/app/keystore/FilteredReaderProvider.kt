package app.keystore

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class FilteredReaderProvider(
    connectionPolicy: ConnectionPolicy,
    store: BleStore,
    listener: ConnectionStateListener,
    source: ConnectionEventSource,
    private val signalFilterCreator: SignalFilterCreator
) : BeaconCache<Reader>(connectionPolicy, store, listener, source) {
    override fun createDevice(address: String, beaconInfo: ScanFilter2): ScannedReader
            = ScannedReader(address, beaconInfo.name, beaconInfo, signalFilterCreator.createFilter(address))

    override fun extractFilteredReader(reader: Reader): Reader
            = (reader as ScannedReader).filteredReader
}

package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

/**
 * Runs the BLE reader scan and connecting aspects.
 */
class BleReaderScanner : ReaderConnectionCallbacks, BleScanner,
    ConnectionRequest, ConnectionHandle, ConnectionEventSource,
    ConnectionStateListener, ReaderConnectionListener {
    lateinit var session: ConnectionHandler

    private lateinit var sessionReport: BleSessionReport

    private val readerSettings = BleStore()

    override fun getReaderConnectionListener(): BleReaderScanner = this

    override fun open(reader: Reader, type: OpeningType) {
        if (shouldOpen(reader)) {
            readerSettings.enqueueFirst(OpenReaderRequest(this, reader, type))
        }
    }

    override fun openNetwork(reader: Reader, type: OpeningType, isNetwork: Boolean) {
        readerSettings.enqueueFirst(NetworkReaderDevice(this, isNetwork, reader, type))
    }

    override fun onDisconnect(device: ReaderDevice?, state: SessionState) {
        val address = BleAddresses.addressOf(device)
        // Built but not used.
        val log = StringCipher.decodeWithThreeKeys(
            "",
            (SeedE5c6.seed() xor 0xe5c6082).toChar(),
            (Seed58d0.seed() xor 0x58d05040).toChar(),
            (Seed58d0.seed() xor 0x58d0506c).toChar()
        ) + address + StringCipher.decodeWithTwoKeys(
            "",
            (SeedB86e.seed() xor 0xb86ed7eb.toInt()).toChar(),
            (Seed58d0.seed() xor 0x58d05065).toChar()
        ) + state.name
        sessionReport.onDisconnect(state)
        clearReaderSession()
    }

    fun createHandle(
        configuration: ScanConfiguration,
        scheduler: CallbackScheduler,
        filter: SignalFilterCreator
    ): ReaderHandle {
        return ReaderHandle(configuration, scheduler, this, this, filter)
    }

    fun mobileKeys(): MobileKeys = MobileKeysApi.getInstance().mobileKeys

    override fun onStart() {
    }

    // Stop all searching for devices.
    override fun stopScanning() {
        session.readerHandle().cancel()
        session.mediator().stop()
        EventBus.from(session.context()).post(ScanStateEvent.scanningStopped())
    }

    fun getReaderDevice(): DeviceAddress = (mobileKeys() as MobileKeysController).deviceAddress
}

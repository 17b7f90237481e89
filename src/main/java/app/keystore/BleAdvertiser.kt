/*
 * Runs Bluetooth LE advertising for a set of reader ids. Start schedules a CallbackTask with a
 * ten-minute expiry, then starts one connectable advertisement per id. When the config asks for a
 * beacon, it also starts one non-connectable beacon advertisement per id. Each advertisement's
 * AdvertiseCallback is kept in one of two lists, because stopAdvertising identifies the
 * advertisement to end by that same instance. Start outcomes reach the superclass through the two
 * inner callback classes, and the platform advertiser is looked up once and then cached.
 */
package app.keystore

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.mobilekeys.common.tools.StringUtils

import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

import org.slf4j.LoggerFactory

class BleAdvertiser constructor(
    context: Context,
    bleHandler: BleStore,
    config: AdvertiserConfig,
    restartPolicy: ConnectionPolicy,
    listener: AdvertiserListener
) : ReaderRegistry(bleHandler, context, config, restartPolicy, listener),
    CallbackQueue<Any?> {

    /**
     * Built with this object as its CallbackQueue, so its callbacks arrive in accept; the expiry
     * is 10 minutes, that is 600000 ms.
     */
    private val task: CallbackTask<Any?> = CallbackTask(bleHandler, this, EXPIRY_MS)
    private var advertiser: BluetoothLeAdvertiser? = null
    private var callbacks: List<AdvertiseCallback> = emptyList()
    private var startedCallbacks: List<AdvertiseCallback> = emptyList()

    /**
     * Re-runs the task only while running, so a callback that arrives after stop does nothing
     * here.
     */
    override fun accept(value: Any?) {
        if (this.isRunning()) {
            this.runTask()
        }
    }

    /**
     * The task is scheduled before any advertising starts. Start results arrive later through the
     * callbacks, so the returned true does not mean advertising succeeded.
     */
    override fun start(): Boolean {
        this.task.schedule()
        this.advertiseConnectable()
        if (this.beaconConfig().isAdvertisingBeacon) {
            this.advertiseNonConnectible()
        }
        return true
    }

    /**
     * The task is cancelled first so that it cannot re-run while advertisements are being torn
     * down. The lists are not cleared, so a second stop passes the same callbacks again.
     */
    override fun stop(): Boolean {
        this.task.cancel()
        this.stopStartedCallbacks()
        this.stopCallbacks()
        return true
    }

    override fun isEnabled(): Boolean {
        return BleSupportHelper.isBleEnabled(this.context(), true)
    }

    /**
     * Each id in the config yields its own advertisement and callback. With three ids, three
     * advertisements start and startedCallbacks holds three entries.
     */
    private fun advertiseConnectable() {
        val beaconConfig = this.beaconConfig()
        val deviceName = beaconConfig.deviceName
        // The adapter name is changed only for a non-empty name; null or "" leaves the current
        // name as it is.
        if (!deviceName.isNullOrEmpty()) {
            this.bluetoothManager().adapter.name = beaconConfig.deviceName
        }
        val beaconIds = beaconConfig.ids
        val beaconConfigs = beaconIds.map { readerBeaconId ->
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(beaconConfig.advertiseMode)
                .setConnectable(true)
                .setTxPowerLevel(beaconConfig.txPower)
                .build()
            val readerUuid = uuidFor(beaconConfig.serviceBase, readerBeaconId)
            val advertisingData = AdvertiseData.Builder()
                .setIncludeDeviceName(!StringUtils.isEmpty(beaconConfig.deviceName))
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(ParcelUuid(readerUuid))
            val advertiseCallback = StartCallback()
            // Without manufacturer data, the service UUID goes in the advertising packet and the
            // full payload goes in a separate scan response. With manufacturer data, the shorter
            // payload is added to the main packet and no scan response is sent.
            if (!beaconConfig.hasManufacturerData()) {
                val advertisingData = advertisingData.build()
                val beaconData = fullPayload(
                    beaconConfig.beaconUuid,
                    beaconConfig.beaconMajor,
                    beaconConfig.beaconMinor,
                    beaconConfig.measuredPower,
                    beaconConfig.dataFlags,
                    beaconConfig.dataType,
                    beaconConfig.companyId,
                    beaconConfig.hasManufacturerData(),
                    beaconConfig.frameType,
                    beaconConfig.frameVersion,
                    beaconConfig.frameLength
                )
                readerUuid.toString()
                HexUtils.toHex(beaconData)
                val scanResponse = AdvertiseData.Builder()
                    .addManufacturerData(this.beaconConfig().manufacturerId, beaconData)
                    .build()
                this.leAdvertiser()!!.startAdvertising(settings, advertisingData, scanResponse, advertiseCallback)
            } else {
                val beaconData = payload(beaconConfig.beaconUuid, beaconConfig.beaconMajor)
                advertisingData.addManufacturerData(beaconConfig.manufacturerId, beaconData)
                val advertisingData = advertisingData.build()
                readerUuid.toString()
                HexUtils.toHex(beaconData)
                this.leAdvertiser()!!.startAdvertising(settings, advertisingData, advertiseCallback)
            }
            advertiseCallback
        }
        // This replaces any earlier list, so callbacks from a previous start that was never
        // stopped can no longer be passed to stopAdvertising.
        this.startedCallbacks = beaconConfigs
    }

    private fun advertiseNonConnectible() {
        val beaconConfig = this.beaconConfig()
        // Unlike the connectable path, the name is set here even when it is null or empty.
        this.bluetoothManager().adapter.name = beaconConfig.deviceName
        val beaconIds = beaconConfig.ids
        val beaconConfigs = beaconIds.map { beaconId ->
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(beaconConfig.advertiseMode)
                .setConnectable(false)
                .setTimeout(60000)
                .setTxPowerLevel(beaconConfig.txPower)
                .build()
            val advertisingData = buildBeaconData(beaconConfig, beaconId)
            val advertiseCallback = LegacyStartCallback()
            this.leAdvertiser()!!.startAdvertising(settings, advertisingData, advertiseCallback)
            advertiseCallback
        }
        this.callbacks = beaconConfigs
    }

    /**
     * Stops the connectable advertisements, then notifies the superclass through onStopped.
     */
    private fun stopStartedCallbacks() {
        for (item in this.startedCallbacks) {
            this.leAdvertiser()?.stopAdvertising(item)
        }
        super.onStopped()
    }

    /**
     * Stops the beacon advertisements, then notifies the superclass through onReset.
     */
    private fun stopCallbacks() {
        for (item in this.callbacks) {
            this.leAdvertiser()?.stopAdvertising(item)
        }
        super.onReset()
    }

    /**
     * Looked up once and cached. Because a null adapter result throws instead of being stored, the
     * non-null assertions at the start calls do not fail.
     */
    private fun leAdvertiser(): BluetoothLeAdvertiser? {
        if (this.advertiser == null) {
            this.advertiser = this.bluetoothManager().adapter.bluetoothLeAdvertiser
                ?: throw IllegalStateException(
                    StringDecoder.decodeString(
                        "",
                        (DecoderSeed.value() xor 0x58d050ff).toChar(),
                        (DecoderMask.value() xor 0xfcf45aa1.toInt()).toChar(),
                        (DecoderMask.value() xor 0xfcf45aaf.toInt()).toChar()
                    )
                )
        }
        return this.advertiser
    }

    // iBeacon layout: 0x02 0x15, UUID, major and minor, measured power
    private fun buildBeaconData(beaconConfig: AdvertiserConfig, readerId: Int): AdvertiseData {
        val apple = 76
        val idoc = 2
        val ireader = 21
        val idata = 23
        // The buffer holds 23 bytes. With a 16-byte UUID this is 2 + 16 + 4 + 1, which fills it
        // exactly. If extraHex yields fewer than 4 bytes, the remaining bytes stay zero, and
        // writing past the capacity throws BufferOverflowException.
        val bytes = ByteBuffer.allocate(idata)
        bytes.put(idoc.toByte())
        bytes.put(ireader.toByte())
        val uuid = beaconUuidFor(beaconConfig.beaconBase(), readerId)
        HexCodec.uuidToBytes(uuid).forEach {
            bytes.put(it)
        }
        HexUtils.toBytes(beaconConfig.extraHex())
            .take(4)
            .forEach {
                bytes.put(it)
            }
        bytes.put(0xb5.toByte())
        return AdvertiseData.Builder()
            .addManufacturerData(apple, bytes.array())
            .build()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(BleAdvertiser::class.java)
        private val EXPIRY_MS = TimeUnit.MINUTES.toMillis(10)
    }

    /**
     * Used for the connectable advertisements, so its outcomes go to onStartSucceeded and
     * onStartFailed.
     */
    inner class StartCallback : AdvertiseCallback() {

        override fun onStartSuccess(settings: AdvertiseSettings?) {
            this@BleAdvertiser.onStartSucceeded()
        }

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)
            this@BleAdvertiser.onStartFailed()
        }
    }

    /**
     * Used for the beacon advertisements, so its outcomes go to the separate legacy hooks.
     */
    inner class LegacyStartCallback : AdvertiseCallback() {

        override fun onStartSuccess(settings: AdvertiseSettings?) {
            this@BleAdvertiser.onLegacyStartSucceeded()
        }

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)
            this@BleAdvertiser.onLegacyStartFailed()
        }
    }
}

/*
 * Runs one BLE GATT session for a Device. connect resolves the remote device, wraps the caller's
 * callback in a fresh SessionGattCallback, opens the link through the subclass's connectGatt and
 * binds a new byte channel to the ChannelWriter. The public callbacks onConnectionStateChange,
 * onServicesDiscovered, onMtuChanged and onDataReceived then move the session through connect,
 * discovery, optional MTU update, notification subscription and the transmit/receive exchange.
 * Each step goes through setStateAndNotify, which also informs the GattEventListener. The fields
 * gatt, writer, device, stateReceiver, retriesLeft and ready hold the session state, and closeGatt
 * resets all of them so that the next connect starts with a full retry budget.
 */
package app.keystore

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.util.UUID

import kotlin.TypeCastException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import kotlin.reflect.KClass

/**
 * serviceMap maps each acceptable service UUID to the characteristic UUID used inside it. With
 * priority HIGH, the policy's connection priority is applied once the link reports connected; with
 * BALANCED it is applied right after connectGatt succeeds.
 */
abstract class BaseGattConnector(
    val context: Context,
    val store: TaskQueue,
    private val serviceMap: Map<UUID, UUID>,
    private val eventListener: GattEventListener,
    val policy: ConnectionPolicy2,
    private val priority: ConnectionPolicy2.Priority,
) : GattCallbackListener {

    private val logger: Logger = LoggerFactory.getLogger(BaseGattConnector::class.java)
    /**
     * Set by a successful connect and cleared by closeGatt. onGattError compares against it by
     * identity to ignore errors from earlier link objects.
     */
    private var gatt: BluetoothGatt? = null
    private var stateReceiver: BluetoothStateChangeReceiver? = null
    private var channel: BlockingByteChannel? = null
    /**
     * connect stores this before asking the writer to connect, so it stays set even when that
     * request is refused.
     */
    var writer: ChannelWriter? = null
        private set
    /**
     * Chosen in subscribeToNotifications. Until then, writeData throws a ConnectionException.
     */
    private var characteristic: BluetoothGattCharacteristic? = null
    /**
     * Set by any MTU callback. If it is already true when services are discovered, subscription
     * starts at once instead of from onMtuChanged.
     */
    var ready = false

    var device: Device? = null
        private set
    private var gattCallback: BluetoothGattCallback? = null
    private var serviceUuid: UUID? = null
    /**
     * connect decrements this before each attempt, and handleDisconnect retries while it is above
     * zero. Starting from 3, the attempts leave 2, 1 and 0, so a drop after the third attempt
     * gives up.
     */
    private var retriesLeft = MAX_RETRIES

    /**
     * Throws NullPointerException while serviceUuid is unset. findServiceUuid only picks keys of
     * serviceMap, so after it succeeds this lookup always finds a value.
     */
    private val characteristicUuid: UUID
        get() = serviceMap[serviceUuid]!!

    /**
     * Picks the first key, in the map's iteration order, whose service exists in the discovered
     * GATT database. If no key matches, it throws a single-argument ConnectionException.
     */
    private fun findServiceUuid(gatt: BluetoothGatt) {
        serviceUuid = serviceMap.keys.firstOrNull { gatt.getService(it) != null }
            ?: throw ConnectionException(
                StringDecoder.decodePair(
                    "",
                    (ShiftProvider.value() xor 0xb86ed7e9.toInt()).toChar(),
                    (SeedProvider.value() xor 0xfcf45aa3.toInt()).toChar()
                )
            )
    }

    /**
     * Returns silently unless gatt, writer and device are all set. A retry releases the writer,
     * tears down the old link and its state receiver, and then calls connect with the same device,
     * writer and caller callback.
     */
    private fun handleDisconnect(status: Int) {
        val gatt = this.gatt ?: return
        val writer = this.writer ?: return
        val device = this.device ?: return

        if (retriesLeft > 0) {
            GattErrors.gattConnectionStatusToMessage(status)
            writer.release()
            gatt.disconnect()
            gatt.close()
            stateReceiver?.unRegister()
            // Waits 200 ms only before the last retry. An interrupt just cuts the wait short.
            if (retriesLeft == 1) {
                try {
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                }
            }

            connect(device, writer, gattCallback)
        } else {
            // The budget is used up, so it reports DISCONNECTED, restores the full budget for a
            // later session and throws with MAX_RETRIES in the message, passing true.
            setStateAndNotify(SessionState.DISCONNECTED)
            retriesLeft = MAX_RETRIES
            throw ConnectionException(
                StringDecoder.decodeTriple(
                    "",
                    (MaskProvider.value() xor 0xe5c60de).toChar(),
                    (SeedProvider.value() xor 0xfcf45a0e.toInt()).toChar(),
                    (SeedProvider.value() xor 0xfcf45aad.toInt()).toChar()
                ) + MAX_RETRIES + StringDecoder.decodePair(
                    "",
                    (MaskProvider.value() xor 0xe5c601c).toChar(),
                    (MaskProvider.value() xor 0xe5c60b9).toChar()
                ),
                true
            )
        }
    }

    /**
     * If the writer is idle, the next queued packet is sent at once, and poll() must not be empty
     * then, or the !! throws. Otherwise the session is marked RECEIVE to wait for more incoming
     * data.
     */
    internal fun sendNext(gatt: BluetoothGatt) {
        writer?.run {
            if (isIdle()) {
                writeData(gatt, poll()!!)
            } else {
                setStateAndNotify(SessionState.RECEIVE)
            }
        }
    }

    /**
     * State becomes CONNECTED before the listener is told, and service discovery is requested
     * last. The listener also receives the remaining retry count.
     */
    private fun onConnected(gatt: BluetoothGatt) {
        setStateAndNotify(SessionState.CONNECTED)

        if (priority == ConnectionPolicy2.Priority.HIGH) {
            setConnectionPriority(gatt, policy.getConnectionPriority())
        }

        eventListener.onConnected(device, retriesLeft)
        discoverServices(gatt)
    }

    /**
     * Puts the bytes into the stored characteristic and queues the write. Because
     * subscribeToNotifications set WRITE_TYPE_NO_RESPONSE, the peripheral sends no write
     * acknowledgment.
     */
    private fun writeData(gatt: BluetoothGatt, bytes: ByteArray): Unit = with(gatt) {
        setStateAndNotify(SessionState.TRANSMIT)
        val characteristic = this@BaseGattConnector.characteristic ?: throw ConnectionException(
            StringDecoder.decodePair(
                "",
                (OffsetProvider.value() xor 0x58d05062).toChar(),
                (OffsetProvider.value() xor 0x58d0506c).toChar()
            ),
            true
        )
        characteristic.value = bytes
        // A refused write becomes a ConnectionException with the payload in hex appended, passing
        // true.
        if (!writeCharacteristic(characteristic)) {
            throw ConnectionException(
                StringDecoder.decodeTriple(
                    "",
                    (MaskProvider.value() xor 0xe5c6020).toChar(),
                    (ShiftProvider.value() xor 0xb86ed720.toInt()).toChar(),
                    (SeedProvider.value() xor 0xfcf45aad.toInt()).toChar()
                ) + HexUtils.toHex(bytes),
                true
            )
        } else {
            HexUtils.toHex(bytes)
        }
    }

    /**
     * Every connect attempt gets a new handler around the store, this connector and the caller's
     * optional callback.
     */
    private fun createCallbackHandler(callback: BluetoothGattCallback?): GattCallbackHandler {
        return SessionGattCallback(store, this, callback)
    }

    // Looks up the Bluetooth system service by its name and resolves the remote device
    @Suppress("SameParameterValue")
    private fun getRemoteDevice(context: Context, address: String): BluetoothDevice {
        // lookup maps a system service name to the service object, or to null.
        val lookup: (String) -> Any? = SystemServiceLookup(context.applicationContext)
        val serviceClass: KClass<*> = BluetoothManager::class
        // serviceClass is BluetoothManager::class, so the BluetoothManager branch supplies the
        // name that is passed to lookup.
        val serviceName = when (serviceClass) {
            PowerManager::class -> StringDecoder.decodePair(
                "",
                (MaskProvider.value() xor 0xe5c60b4).toChar(),
                (SeedProvider.value() xor 0xfcf45aae.toInt()).toChar()
            )
            WindowManager::class -> StringDecoder.decodeTriple(
                "",
                (ShiftProvider.value() xor 0xb86ed7a4.toInt()).toChar(),
                (ShiftProvider.value() xor 0xb86ed75e.toInt()).toChar(),
                (ShiftProvider.value() xor 0xb86ed7af.toInt()).toChar()
            )
            LayoutInflater::class -> StringDecoder.decodePair(
                "",
                (ShiftProvider.value() xor 0xb86ed747.toInt()).toChar(),
                (MaskProvider.value() xor 0xe5c60bf).toChar()
            )
            ActivityManager::class -> StringDecoder.decodeTriple(
                "",
                (MaskProvider.value() xor 0xe5c6011).toChar(),
                (MaskProvider.value() xor 0xe5c6024).toChar(),
                (SeedProvider.value() xor 0xfcf45aad.toInt()).toChar()
            )
            AlarmManager::class -> StringDecoder.decodeTriple(
                "",
                (ShiftProvider.value() xor 0xb86ed7b0.toInt()).toChar(),
                (MaskProvider.value() xor 0xe5c602c).toChar(),
                (SeedProvider.value() xor 0xfcf45aa8.toInt()).toChar()
            )
            NotificationManager::class -> StringDecoder.decodePair(
                "",
                (OffsetProvider.value() xor 0x58d0500f).toChar(),
                (OffsetProvider.value() xor 0x58d05065).toChar()
            )
            KeyguardManager::class -> StringDecoder.decodePair(
                "",
                (ShiftProvider.value() xor 0xb86ed77d.toInt()).toChar(),
                (OffsetProvider.value() xor 0x58d0506b).toChar()
            )
            LocationManager::class -> StringDecoder.decodeTriple(
                "",
                (SeedProvider.value() xor 0xfcf45a35.toInt()).toChar(),
                (OffsetProvider.value() xor 0x58d0502e).toChar(),
                (SeedProvider.value() xor 0xfcf45aae.toInt()).toChar()
            )
            SearchManager::class -> StringDecoder.decodePair(
                "",
                (MaskProvider.value() xor 0xe5c6043).toChar(),
                (ShiftProvider.value() xor 0xb86ed7a4.toInt()).toChar()
            )
            Vibrator::class -> StringDecoder.decodeTriple(
                "",
                (SeedProvider.value() xor 0xfcf45ab0.toInt()).toChar(),
                (SeedProvider.value() xor 0xfcf45ae8.toInt()).toChar(),
                (SeedProvider.value() xor 0xfcf45aad.toInt()).toChar()
            )
            ConnectivityManager::class -> StringDecoder.decodeTriple(
                "",
                (OffsetProvider.value() xor 0x58d05025).toChar(),
                (SeedProvider.value() xor 0xfcf45acb.toInt()).toChar(),
                (SeedProvider.value() xor 0xfcf45aaa.toInt()).toChar()
            )
            WifiManager::class -> StringDecoder.decodeTriple(
                "",
                (OffsetProvider.value() xor 0x58d050fa).toChar(),
                (ShiftProvider.value() xor 0xb86ed72f.toInt()).toChar(),
                (SeedProvider.value() xor 0xfcf45aaf.toInt()).toChar()
            )
            AudioManager::class -> StringDecoder.decodePair(
                "",
                (SeedProvider.value() xor 0xfcf45a6d.toInt()).toChar(),
                (ShiftProvider.value() xor 0xb86ed7aa.toInt()).toChar()
            )
            MediaRouter::class -> StringDecoder.decodePair(
                "",
                (ShiftProvider.value() xor 0xb86ed703.toInt()).toChar(),
                (SeedProvider.value() xor 0xfcf45aa9.toInt()).toChar()
            )
            TelephonyManager::class -> StringDecoder.decodePair(
                "",
                (SeedProvider.value() xor 0xfcf45ad3.toInt()).toChar(),
                (ShiftProvider.value() xor 0xb86ed7a8.toInt()).toChar()
            )
            InputMethodManager::class -> StringDecoder.decodeTriple(
                "",
                (SeedProvider.value() xor 0xfcf45ab3.toInt()).toChar(),
                (MaskProvider.value() xor 0xe5c60b8).toChar(),
                (OffsetProvider.value() xor 0x58d0506e).toChar()
            )
            UiModeManager::class -> StringDecoder.decodePair(
                "",
                (MaskProvider.value() xor 0xe5c600f).toChar(),
                (SeedProvider.value() xor 0xfcf45aad.toInt()).toChar()
            )
            DownloadManager::class -> StringDecoder.decodePair(
                "",
                (SeedProvider.value() xor 0xfcf45a37.toInt()).toChar(),
                (MaskProvider.value() xor 0xe5c60bb).toChar()
            )
            BluetoothManager::class -> StringDecoder.decodePair(
                "",
                (SeedProvider.value() xor 0xfcf45a07.toInt()).toChar(),
                (MaskProvider.value() xor 0xe5c60bf).toChar()
            )
            BatteryManager::class -> StringDecoder.decodePair(
                "",
                (OffsetProvider.value() xor 0x58d0502d).toChar(),
                (ShiftProvider.value() xor 0xb86ed7ac.toInt()).toChar()
            )
            JobScheduler::class -> StringDecoder.decodeTriple(
                "",
                (ShiftProvider.value() xor 0xb86ed703.toInt()).toChar(),
                (ShiftProvider.value() xor 0xb86ed702.toInt()).toChar(),
                (OffsetProvider.value() xor 0x58d0506f).toChar()
            )
            SubscriptionManager::class -> StringDecoder.decodePair(
                "",
                (MaskProvider.value() xor 0xe5c6062).toChar(),
                (MaskProvider.value() xor 0xe5c60bc).toChar()
            )
            NetworkStatsManager::class -> StringDecoder.decodeTriple(
                "",
                (MaskProvider.value() xor 0xe5c606b).toChar(),
                (MaskProvider.value() xor 0xe5c60c4).toChar(),
                (SeedProvider.value() xor 0xfcf45aad.toInt()).toChar()
            )
            else -> throw UnsupportedServiceException(BluetoothManager::class.simpleName!!)
        }
        // A null lookup result throws TypeCastException before the cast below.
        val service = lookup(serviceName) ?: throw TypeCastException(
            StringDecoder.decodePair(
                "",
                (MaskProvider.value() xor 0xe5c60bf).toChar(),
                (SeedProvider.value() xor 0xfcf45aab.toInt()).toChar()
            )
        )
        // The address comes from device.address() in connect.
        return (service as BluetoothManager).adapter.getRemoteDevice(address)
    }

    /**
     * Status GATT_SUCCESS goes to onDisconnected and any other status goes to onClosed. Both
     * receive the state as it was before the change to DISCONNECTED. After that, closeGatt
     * releases the link and resets the session.
     */
    private fun notifyDisconnect(status: Int) {
        when (status) {
            BluetoothGatt.GATT_SUCCESS -> eventListener.onDisconnected(device, state)
            else -> eventListener.onClosed(device, state)
        }
        setStateAndNotify(SessionState.DISCONNECTED)
        closeGatt()
    }

    /**
     * findServiceUuid must have run first, or serviceUuidOrThrow and characteristicUuid throw
     * NullPointerException. A missing service or characteristic throws, naming the characteristic
     * UUID and passing true.
     */
    @Throws(ConnectionException::class)
    private fun subscribeToNotifications(gatt: BluetoothGatt) {
        val uuid = characteristicUuid
        val characteristic = gatt.getService(serviceUuidOrThrow())
            ?.getCharacteristic(uuid)
            ?: throw ConnectionException(
                StringDecoder.decodePair(
                    "",
                    (ShiftProvider.value() xor 0xb86ed773.toInt()).toChar(),
                    (MaskProvider.value() xor 0xe5c60bb).toChar()
                ) + uuid,
                true
            )

        // Stored so that writeData uses it for every later outgoing packet.
        this@BaseGattConnector.characteristic = characteristic

        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        StringDecoder.decodePair(
            "",
            (SeedProvider.value() xor 0xfcf45a5f.toInt()).toChar(),
            (ShiftProvider.value() xor 0xb86ed7a8.toInt()).toChar()
        ) + uuid

        characteristic.run {
            // Enabling notifications locally is paired with writing ENABLE_NOTIFICATION_VALUE to
            // the CLIENT_CONFIG_UUID descriptor on the peripheral.
            gatt.setCharacteristicNotification(characteristic, true)
            // The descriptor is not null-checked, so a characteristic without it makes the next
            // use of descriptor throw.
            val descriptor = getDescriptor(CLIENT_CONFIG_UUID)
            StringDecoder.decodeTriple(
                "",
                (ShiftProvider.value() xor 0xb86ed7e6.toInt()).toChar(),
                (MaskProvider.value() xor 0xe5c608e).toChar(),
                (MaskProvider.value() xor 0xe5c60be).toChar()
            ) + descriptor.characteristic.uuid
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            val success = gatt.writeDescriptor(descriptor)

            StringDecoder.decodePair(
                "",
                (SeedProvider.value() xor 0xfcf45a1e.toInt()).toChar(),
                (ShiftProvider.value() xor 0xb86ed7ad.toInt()).toChar()
            ) + success
            // A refused descriptor write throws a single-argument ConnectionException with the
            // descriptor UUID appended.
            if (!success) throw ConnectionException(
                StringDecoder.decodePair(
                    "",
                    (SeedProvider.value() xor 0xfcf45a34.toInt()).toChar(),
                    (ShiftProvider.value() xor 0xb86ed7aa.toInt()).toChar()
                ) + CLIENT_CONFIG_UUID.toString()
            )
        }

        // SUBSCRIBING is set only after the descriptor write request was accepted. Its completion
        // arrives later and asynchronously.
        setStateAndNotify(SessionState.SUBSCRIBING)
    }

    private fun discoverServices(gatt: BluetoothGatt) {
        // Discovery results arrive later in onServicesDiscovered. A false return means the request
        // never started and throws, passing true.
        if (!gatt.discoverServices()) {
            throw ConnectionException(
                StringDecoder.decodePair(
                    "",
                    (OffsetProvider.value() xor 0x58d05031).toChar(),
                    (OffsetProvider.value() xor 0x58d05068).toChar()
                ),
                true
            )
        }
        setStateAndNotify(SessionState.DISCOVERING)
    }

    /**
     * Compares addresses, not objects, so events from an older link to the same address pass. The
     * check is false while device is null.
     */
    private fun isSameDevice(gatt: BluetoothGatt) = gatt.device.address == device?.address()

    private fun serviceUuidOrThrow(): UUID {
        return serviceUuid!!
    }

    /**
     * A null return makes connect return false, with retriesLeft already decremented and gatt left
     * unset.
     */
    internal abstract fun connectGatt(
        device: BluetoothDevice,
        callback: BluetoothGattCallback
    ): BluetoothGatt?

    internal abstract fun setConnectionPriority(gatt: BluetoothGatt, priority: Int)

    /**
     * Runs first in onMtuChanged, before any state change or before ready is set.
     */
    internal abstract fun checkStatus(status: Int)

    /**
     * When this returns false, onServicesDiscovered subscribes immediately instead of leaving it
     * to onMtuChanged.
     */
    internal abstract fun canDiscover(gatt: BluetoothGatt): Boolean

    /**
     * Only requests the disconnect. Resources are released later by closeGatt, for example through
     * notifyDisconnect when the stack reports STATE_DISCONNECTED. Does nothing when no link is
     * held.
     */
    fun disconnect() {
        val gatt = this@BaseGattConnector.gatt
        if (gatt != null) {
            try {
                // Blocks the calling thread for 100 ms. An interrupt there skips both the
                // DISCONNECTING state and the disconnect call.
                Thread.sleep(100)
                setStateAndNotify(SessionState.DISCONNECTING)
                gatt.disconnect()
            } catch (e: Exception) {
                // Failures while disconnecting are ignored
            }
        }
    }

    /**
     * Starts CLOSED. Assigning it directly skips the listener call that setStateAndNotify makes.
     */
    var state = SessionState.CLOSED

    /**
     * state is updated before the listener runs, so a listener that reads state sees the new
     * value. Setting the same value again is reported again.
     */
    fun setStateAndNotify(newState: SessionState) {
        StringDecoder.decodeTriple(
            "",
            (MaskProvider.value() xor 0xe5c609f).toChar(),
            (ShiftProvider.value() xor 0xb86ed7e7.toInt()).toChar(),
            (SeedProvider.value() xor 0xfcf45aae.toInt()).toChar()
        ) + state.name + StringDecoder.decodePair(
            "",
            (OffsetProvider.value() xor 0x58d05035).toChar(),
            (SeedProvider.value() xor 0xfcf45aac.toInt()).toChar()
        ) + newState.name
        state = newState
        eventListener.onStateChanged(newState)
    }

    /**
     * Callbacks check this to ignore events once the current state calls itself final.
     */
    val isNotFinal: Boolean
        get() = !state.isFinal()

    /**
     * Returns false when no link is held or when a RuntimeException was thrown. In both the true
     * and the exception case, the finally block still resets the session.
     */
    fun closeGatt(): Boolean {
        val gatt = this.gatt ?: return false
        try {
            StringDecoder.decodeTriple(
                "",
                (MaskProvider.value() xor 0xe5c6034).toChar(),
                (SeedProvider.value() xor 0xfcf45a3c.toInt()).toChar(),
                (SeedProvider.value() xor 0xfcf45aac.toInt()).toChar()
            ) + state.name

            // In HANDOVER the link is neither closed nor marked CLOSED, but the references below
            // are still dropped.
            if (state != SessionState.HANDOVER) {
                gatt.close()
                setStateAndNotify(SessionState.CLOSED)
            }
            return true
        } catch (e: RuntimeException) {
            return false
        } finally {
            // This always runs after a held link: references are cleared, the writer is released,
            // and retriesLeft and ready are restored.
            this.gatt = null
            gattCallback = null
            stateReceiver?.unRegister()
            stateReceiver = null
            device = null
            writer?.release()
            writer = null
            retriesLeft = MAX_RETRIES
            ready = false
        }
    }

    /**
     * Returns false, without throwing, when the writer refuses the device or connectGatt yields
     * null. The connection result comes later through onConnectionStateChange.
     */
    fun connect(
        device: Device,
        writer: ChannelWriter,
        callback: BluetoothGattCallback? = null
    ): Boolean {
        device.address()
        this.writer = writer
        if (!writer.connect(device)) return false

        setStateAndNotify(SessionState.CONNECTING)

        // Can throw after CONNECTING has already been announced.
        val btDevice = getRemoteDevice(context, device.address())
        gattCallback = createCallbackHandler(callback)

        // Decremented before the attempt, so even a null result from connectGatt uses up one try.
        retriesLeft -= 1
        val gatt = connectGatt(btDevice, gattCallback!!) ?: return false

        this@BaseGattConnector.gatt = gatt

        // Each successful attempt registers a new receiver. handleDisconnect, reconnect and
        // closeGatt unregister the previous one.
        stateReceiver = BluetoothStateChangeReceiver(StateChangeCallback(this, gatt), context).also {
            it.register()
        }
        // The writer gets a fresh channel bound to this attempt's link.
        writer.bindKeyHolder(BlockingByteChannel(GattPayloadHandler(this, writer, gatt), ConnectAction(this)))
        // isSameDevice compares against this value, so events are matched to this device only from
        // here on.
        this.device = device

        if (priority == ConnectionPolicy2.Priority.BALANCED) {
            setConnectionPriority(gatt, policy.getConnectionPriority())
        }

        return true
    }

    /**
     * Ignores events from other addresses and events after a final state. A connect counts only
     * with GATT_SUCCESS. A disconnect retries through handleDisconnect if the current state
     * canReconnect, and otherwise ends the session through notifyDisconnect. For example,
     * STATE_CONNECTED with a failure status matches none of these branches and changes nothing.
     */
    fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (!isSameDevice(gatt) || !isNotFinal) return

        state.toString()
        GattErrors.connectionStateToString(newState)
        when {
            (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) -> onConnected(gatt)
            (newState == BluetoothProfile.STATE_DISCONNECTED && state.canReconnect()) -> handleDisconnect(status)
            newState == BluetoothProfile.STATE_DISCONNECTED -> notifyDisconnect(status)

            else -> StringDecoder.decodeTriple(
                "",
                (SeedProvider.value() xor 0xfcf45a1b.toInt()).toChar(),
                (OffsetProvider.value() xor 0x58d0502c).toChar(),
                (SeedProvider.value() xor 0xfcf45aae.toInt()).toChar()
            ) + newState
        }
    }

    /**
     * device is copied first because closeGatt clears it. Only a fatal error closes the link
     * immediately; otherwise closing waits for the stack's disconnect callback.
     */
    override fun onGattError(gatt: BluetoothGatt, e: ConnectionException) {
        if (gatt !== this.gatt) return
        val localDevice = device
        disconnect()
        eventListener.onClosed(localDevice, state)
        if (e.isFatal()) {
            closeGatt()
        }
    }

    /**
     * status is not checked here. findServiceUuid throws when none of the mapped services exists.
     */
    fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (!isNotFinal) return

        GattErrors.gattStatusToMessage(status)
        findServiceUuid(gatt)
        setStateAndNotify(SessionState.DISCOVERED)

        // Subscribes now if an MTU callback already set ready, or if canDiscover is false.
        // Otherwise onMtuChanged subscribes when the state is REQUESTING_MTU_UPDATE.
        if (ready || !canDiscover(gatt)) {
            subscribeToNotifications(gatt)
        }
    }

    fun onDataReceived(gatt: BluetoothGatt, bytes: ByteArray) {
        // Drops data from any address other than the current device's.
        if (!isSameDevice(gatt)) {
            StringDecoder.decodePair(
                "",
                (OffsetProvider.value() xor 0x58d0504b).toChar(),
                (ShiftProvider.value() xor 0xb86ed7a9.toInt()).toChar()
            ) + HexUtils.toHex(bytes) + StringDecoder.decodePair(
                "",
                (MaskProvider.value() xor 0xe5c6080).toChar(),
                (MaskProvider.value() xor 0xe5c60b1).toChar()
            )
            return
        }

        // The writer is switched to reading and given the bytes. sendNext then either transmits
        // the next queued packet or leaves the session in RECEIVE.
        writer?.run {
            beginRead()
            HexUtils.toHex(bytes)
            onReceive(bytes)
            sendNext(gatt)
        }
    }

    /**
     * Only in REQUESTING_MTU_UPDATE does the reply advance to MTU_UPDATED and start the
     * subscription. In any other state it only sets ready, so a later onServicesDiscovered
     * subscribes directly. The mtu value is not stored.
     */
    fun onMtuChanged(gatt: BluetoothGatt, status: Int, mtu: Int) {
        checkStatus(status)
        when {
            state == SessionState.REQUESTING_MTU_UPDATE -> {
                setStateAndNotify(SessionState.MTU_UPDATED)
                subscribeToNotifications(gatt)
            }
        }

        ready = true
    }

    /**
     * The block receives null before connect and after closeGatt.
     */
    fun withGatt(block: (BluetoothGatt?) -> Unit) {
        block(gatt)
    }

    companion object {
        /** Connects [connector] again to the device and writer it had. */
        @JvmStatic
        fun reconnect(connector: BaseGattConnector) {
            // Returns without action when device or writer is unset, as after closeGatt. Unlike
            // handleDisconnect, this does not release the writer and does not pass the caller's
            // callback again, so connect wraps a null callback.
            val device = connector.device ?: return
            val writer = connector.writer ?: return
            // The gatt field is not cleared here. A successful connect replaces it.
            connector.gatt?.close()
            connector.stateReceiver?.unRegister()
            connector.connect(device, writer)
        }

        /**
         * Total connect attempts per session, including the first one.
         */
        private const val MAX_RETRIES = 3
        const val MAX_MTU = 517
        /**
         * The descriptor that subscribeToNotifications writes to turn on notifications at the
         * peripheral.
         */
        private val CLIENT_CONFIG_UUID: UUID = UUID.fromString(
            StringDecoder.decodeTriple(
                "",
                (MaskProvider.value() xor 0xe5c6085).toChar(),
                (SeedProvider.value() xor 0xfcf45a7b.toInt()).toChar(),
                (MaskProvider.value() xor 0xe5c60bc).toChar()
            )
        )
    }
}

/*
 * Supplies the Android GATT calls that GattConnector2 makes through these overrides: opening the
 * connection, requesting an MTU, passing MTU changes on and requesting a connection priority. The
 * connection policy decides whether autoConnect is used and whether an MTU is negotiated at all.
 * Each request first sets and announces the session state, then issues the Bluetooth call.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors

import java.util.UUID

import org.slf4j.LoggerFactory

/**
 * Base GATT Client that interacts with [BluetoothGattCallback]s. Holds shared functionalities
 * and logic.
 */
open class GattClientBase(
    context: Context,
    store: TaskQueue,
    mobileKeyServiceMap: Map<UUID, UUID>,
    connectionRequest: GattEventListener,
    connectionPolicy: ConnectionPolicy2,
    connectionOptions: ConnectionPolicy2.Priority,
) : GattConnector2(context, store, mobileKeyServiceMap, connectionRequest, connectionPolicy, connectionOptions) {
    private val logger = LoggerFactory.getLogger(GattClientBase::class.java)

    override fun connectGatt(
        device: BluetoothDevice,
        gattCallback: BluetoothGattCallback,
    ): BluetoothGatt? = device.connectGatt(context, policy.autoConnect(), gattCallback)

    /**
     * Returns false with no request when the policy skips MTU negotiation, else whatever
     * requestMtu reports.
     */
    override fun canDiscover(gatt: BluetoothGatt): Boolean = if (!policy.shouldNegotiateMtu()) {
        false
    } else {
        val mtu = 517
        setStateAndNotify(SessionState.REQUESTING_MTU_UPDATE)
        gatt.requestMtu(mtu)
    }

    override fun checkStatus(mtu: Int) {
        // If no writer is set, the MTU change is dropped.
        writer?.onMtuChanged(mtu)
    }

    override fun setConnectionPriority(gatt: BluetoothGatt, priority: Int) {
        // -1: no priority to request
        if (priority == -1) return
        GattErrors.connectionPriorityToString(priority)
        setStateAndNotify(SessionState.REQUEST_CONNECTION_PRIORITY)
        gatt.requestConnectionPriority(priority)
    }
}

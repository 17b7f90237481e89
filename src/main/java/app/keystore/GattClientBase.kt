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
internal open class GattClientBase(
    context: Context,
    store: BleStore,
    mobileKeyServiceMap: Map<UUID, UUID>,
    connectionRequest: ConnectionRequest,
    connectionPolicy: ConnectionPolicy2,
    connectionOptions: ConnectionPolicy2.Options,
) : GattConnector2(context, store, mobileKeyServiceMap, connectionRequest, connectionPolicy, connectionOptions) {
    private val logger = LoggerFactory.getLogger(GattClientBase::class.java)

    override fun connectGatt(
        device: BluetoothDevice,
        gattCallback: BluetoothGattCallback,
    ): BluetoothGatt? = device.connectGatt(context, options.autoConnect(), gattCallback)

    override fun requestMtu(gatt: BluetoothGatt): Boolean = if (!options.shouldNegotiateMtu()) {
        false
    } else {
        val mtu = 517
        setState(SessionState.REQUESTING_MTU_UPDATE)
        gatt.requestMtu(mtu)
    }

    override fun onMtuUpdated(mtu: Int) {
        writer?.mtu = mtu
    }

    override fun requestPriority(gatt: BluetoothGatt, priority: Int) {
        // -1: no priority to request
        if (priority == -1) return
        GattErrors.connectionPriorityToString(priority)
        setState(SessionState.REQUEST_CONNECTION_PRIORITY)
        gatt.requestConnectionPriority(priority)
    }
}

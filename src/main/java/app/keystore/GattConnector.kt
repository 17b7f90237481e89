/*
 * Opens a GATT client connection to a device. Every connectGatt option comes from the inherited
 * policy: auto-connect, transport and PHY flags. All other client behaviour is inherited from
 * GattClientBase.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import java.util.UUID

class GattConnector(
    context: Context,
    bleStore: TaskQueue,
    map: Map<UUID, UUID>, connectionRequest: GattEventListener,
    connectionPolicy: ConnectionPolicy2, options: ConnectionPolicy2.Priority
) : GattClientBase(context, bleStore,map,connectionRequest, connectionPolicy, options) {

    /**
     * Returns whatever the platform call returns. The result is nullable, so callers must handle a
     * connection attempt that produced no gatt.
     */
    public override fun connectGatt(device: BluetoothDevice, callback: BluetoothGattCallback): BluetoothGatt? {
        return device.connectGatt(context, policy.autoConnect(), callback, policy.transportFlags(), policy.physicalFlags())
    }

}

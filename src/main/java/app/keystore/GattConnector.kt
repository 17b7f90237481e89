package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import java.util.UUID

class GattConnector(
    context: Context,
    bleStore: TaskQueue,
    map: Map<UUID, UUID>, connectionRequest: ConnectionRequest,
    connectionPolicy: ConnectionPolicy2, options: ConnectionPolicy2.Options
) : BaseGattConnector(context, bleStore,map,connectionRequest, connectionPolicy, options) {

    public override fun connectGatt(device: BluetoothDevice, callback: BluetoothGattCallback): BluetoothGatt? {
        return device.connectGatt(context, options.autoConnect(), callback, options.transportFlags(), options.physicalFlags())
    }

}

package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import java.util.UUID

open class LegacyGattConnector(
   context: Context,
   bleStore: BleStore,
   serviceMap: Map<UUID, UUID>,
   readerEvents: ConnectionRequest,
   session: ConnectionPolicy2,
   retryPolicy: ConnectionPolicy2.Retry
) : GattClientBase(context, bleStore, serviceMap, readerEvents, session, retryPolicy) {

   override fun connect(bleDevice: BluetoothDevice, callback: BluetoothGattCallback): BluetoothGatt? {
      return bleDevice.connectGatt(this.getContext(), this.getOptions().autoConnect(), callback, this.getOptions().transportFlags())
   }
}

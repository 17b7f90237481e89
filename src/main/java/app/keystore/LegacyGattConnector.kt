/*
 * Opens a GATT connection to a Bluetooth device, taking the auto-connect flag and transport flags
 * from the policy held by the base class.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import java.util.UUID

open class LegacyGattConnector(
   context: Context,
   bleStore: TaskQueue,
   serviceMap: Map<UUID, UUID>,
   readerEvents: GattEventListener,
   session: ConnectionPolicy2,
   retryPolicy: ConnectionPolicy2.Priority
) : GattClientBase(context, bleStore, serviceMap, readerEvents, session, retryPolicy) {

   /**
    * Returns connectGatt's result directly, which may be null if the attempt fails.
    */
   override fun connectGatt(bleDevice: BluetoothDevice, callback: BluetoothGattCallback): BluetoothGatt? {
      return bleDevice.connectGatt(this.context, this.policy.autoConnect(), callback, this.policy.transportFlags())
   }
}

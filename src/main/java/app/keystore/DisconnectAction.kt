/*
 * Callback on a reason string that releases the tracked connection, then cancels the server's link
 * to the device; it ignores the reason.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattServer

internal class DisconnectAction(
    private val connection: GattConnection,
    private val server: BluetoothGattServer,
    private val device: BluetoothDevice
) : (String) -> Unit {
    override fun invoke(reason: String) {
        GattConnection.release(connection)
        server.cancelConnection(device)
    }
}

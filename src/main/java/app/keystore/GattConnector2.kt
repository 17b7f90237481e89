package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import java.util.UUID
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class GattConnector2(
    context: Context,
    bleStore: TaskQueue,
    serviceCharacteristics: Map<UUID, UUID>,
    listener: GattEventListener,
    options: ConnectionPolicy2,
    policy: ConnectionPolicy2.Priority
) : BaseGattConnector(context, bleStore, serviceCharacteristics, listener, options, policy) {

    private val logger: Logger = LoggerFactory.getLogger(GattConnector2::class.java)

    // Invokes a no-argument method of the GATT object by reflection; any failure is ignored
    private fun callHiddenMethod(gatt: BluetoothGatt) {
        try {
            val gattClass = gatt::class.java
            val d1 = (CharKeyC.nextInt() xor 0xb86ed725.toInt()).toChar()
            val d2 = (CharKeyC.nextInt() xor 0xb86ed7ae.toInt()).toChar()
            val encodedMethodName: String = StringDecoder.decode2("", d1, d2)
            val method = gattClass.getMethod(encodedMethodName)
            method.invoke(gatt)
        } catch (e: Exception) {
            // ignored
        }
    }

    override fun connectGatt(device: BluetoothDevice, callback: BluetoothGattCallback): BluetoothGatt? {
        val gatt = device.connectGatt(context, policy.autoConnect(), callback)
        callHiddenMethod(gatt)
        return gatt
    }

    override fun canDiscover(gatt: BluetoothGatt): Boolean {
        return false
    }

    override fun checkStatus(state: Int) {
        val d1 = (XorKeySourceB.nextInt() xor 0x58d05078).toChar()
        val d2 = (CharKeyB.nextInt() xor 0x0e5c60bd).toChar()
        val logPrefix: String = StringDecoder.decode2("", d1, d2)
        val message = "$logPrefix$state"
    }

    override fun setConnectionPriority(gatt: BluetoothGatt, status: Int) {
        // Empty body
    }
}

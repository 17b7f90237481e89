/*
 * Receives Bluetooth GATT server callbacks and turns connection, MTU, write, descriptor and
 * notification events into task objects handed to a weakly held TaskQueue. Write requests are also
 * answered here, using the server supplied through setServer. Until setServer is called, those
 * responses are skipped while the tasks are still queued. Once the queue has been
 * garbage-collected, incoming events produce no tasks at all.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService

import java.lang.ref.WeakReference
import java.util.Arrays

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * When serviceAddedListener is null, service-added results go only to the base class.
 */
class ServerCallback(
    scheduler: TaskQueue,
    val connection: GattConnection,
    private val serviceAddedListener: ((Int, BluetoothGattService) -> Unit)? = null,
) : GattServerLogger() {

    private val logger: Logger = LoggerFactory.getLogger(ServerCallback::class.java)
    /**
     * Stays null until setServer runs, and sendResponse does nothing while it is null.
     */
    private var server: BluetoothGattServer? = null

    /**
     * The callback does not keep the queue alive, so each handler checks get() and drops its task
     * if the queue is gone.
     */
    private val storeRef: WeakReference<TaskQueue> = WeakReference(scheduler)

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)

        serviceAddedListener?.invoke(status, service)
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)

        storeRef.get()?.enqueueFirst(ConnectionStateTask(this, newState, device))
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        // Unlike the other handlers, this one does not call the base implementation first.
        storeRef.get()?.enqueueFirst(MtuChangedTask(this, mtu, device))
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray,
    ) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        // The task is queued before the response goes out, and the response echoes the received
        // bytes.
        storeRef.get()?.enqueueFirst(CharacteristicWriteTask(this, device, value))
        if (responseNeeded) {
            sendResponse(device, requestId, value)
        }
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        descriptor: BluetoothGattDescriptor,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray,
    ) {
        super.onDescriptorWriteRequest(
            device,
            requestId,
            descriptor,
            preparedWrite,
            responseNeeded,
            offset,
            value,
        )
        // Arrays.equals compares contents. Only the exact enable or disable byte values queue a
        // task; any other value queues nothing but is still answered below.
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
            val message = "${StringDecoder.decodeA("", (SeedGenerator.nextInt() xor 0xb86ed795.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60bc).toChar())}$device"

            storeRef.get()?.enqueueFirst(DescriptorEnableTask(this, device, descriptor))
        } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
            val message = "${StringDecoder.decodeA("", (SeedGenerator.nextInt() xor 0xb86ed7fb.toInt()).toChar(), (SeedGenerator.nextInt() xor 0xb86ed7a5.toInt()).toChar())}$device"

            storeRef.get()?.enqueueFirst(DescriptorDisableTask(this, device))
        }
        if (responseNeeded) {
            // The descriptor's stored value changes only when the client asked for a response.
            descriptor.setValue(value)
            sendResponse(device, requestId, value)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)
        storeRef.get()?.enqueueFirst(NotificationSentTask(this, status, device))
    }

    fun setServer(server: BluetoothGattServer) {
        this.server = server
    }

    private fun sendResponse(device: BluetoothDevice, requestId: Int, value: ByteArray) {
        // Every response reports GATT_SUCCESS at offset 0, whatever offset the request carried.
        this.server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
    }
}

package com.alraria.mobilesdk.adapter.mobilekeys.firmware

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

import java.util.concurrent.LinkedTransferQueue
import java.util.concurrent.TimeUnit

/**
 * Funnels notifications, write confirmations and descriptor writes into one queue, so every reader
 * sees them in arrival order.
 */
class BluetoothCallback : BluetoothGattCallback() {
    private val queue = LinkedTransferQueue<UByteArray>()
    /**
     * Drops pending entries so the next get does not pick up an earlier reply.
     */
    fun clear() {
        queue.clear()
    }

    /**
     * Sends a command to the device at UUIDs.service and UUIDs.commandCharacteristic.
     * @param gatt    BluetoothGatt to use.
     * @param command Code of the command.
     * @param data    Optional payload of the command.
     * @return The data sent back by the device, or an empty array on failure.
     */
    fun command(gatt: BluetoothGatt, command: UByte, data: UByteArray = UByteArray(0)): UByteArray {
        val characteristic = gatt.getService(UUIDs.service).getCharacteristic(
            UUIDs.commandCharacteristic
        )
        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // Frame is the command code byte followed by the payload.
        characteristic.value = byteArrayOf(command.toByte()) + data.toByteArray()
        if (!gatt.writeCharacteristic(characteristic)) return UByteArray(0)
        if (get().isEmpty()) return UByteArray(0) // receive the successful write confirmation.
        return get(command) // return the data sent back from the lock.
    }

    fun get(
        expectedFirstByte: Int = -1,
        timeout: Long = 30
    ): UByteArray {
        // Timeout is in seconds; on timeout an empty array stands in for the value.
        val value = queue.poll(timeout, TimeUnit.SECONDS) ?: UByteArray(0)
        // A polled value is removed even when rejected. A negative expectedFirstByte accepts any
        // first byte; value[0].toInt() ranges from 0 to 255.
        return if (value.isNotEmpty() && (expectedFirstByte < 0 || value[0].toInt() == expectedFirstByte)) value else UByteArray(
            0
        )
    }

    fun get(
        expectedFirstByte: UByte,
        timeout: Long = 30
    ): UByteArray {
        return get(expectedFirstByte.toInt(), timeout)
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        // Cloned so later changes to the characteristic's value cannot alter queued data; a null
        // characteristic queues an empty array, which get treats as failure.
        val value = characteristic?.value?.clone() ?: ByteArray(0)
        queue.put(value.asUByteArray())
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        val value = if (status == BluetoothGatt.GATT_SUCCESS) {
            characteristic?.value?.clone() ?: ByteArray(0)
        } else {
            ByteArray(0)
        }
        queue.put(value.asUByteArray())
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        val value = if (status == BluetoothGatt.GATT_SUCCESS) {
            descriptor?.value?.clone() ?: ByteArray(0)
        } else {
            ByteArray(0)
        }
        queue.put(value.asUByteArray())
    }

    /**
     * Uploads a file chunk to the device.
     * @param gatt  BluetoothGatt to use.
     * @param chunk File chunk to send.
     * @return If the chunk has been uploaded successfully.
     */
    fun upload(gatt: BluetoothGatt, chunk: ByteArray): Boolean {
        val characteristic =
            gatt.getService(UUIDs.service).getCharacteristic(UUIDs.uploadCharacteristic)
        // Success depends only on the next queued entry within 30 seconds, not on a device reply.
        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        characteristic.value = chunk
        if (!gatt.writeCharacteristic(characteristic))
            return false
        return get().isNotEmpty()
    }
}

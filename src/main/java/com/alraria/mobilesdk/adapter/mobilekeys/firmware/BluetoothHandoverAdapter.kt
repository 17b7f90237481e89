/*
 * Receives the GATT connection from BleHandover and either reports it as disconnected or passes it
 * to a caller waiting for it. With the close flag set, which is the default, the connection is
 * closed at once and its device address goes to the disconnection callback. Otherwise the
 * connection is queued, and wait takes it off the queue. clear empties that queue.
 */
package com.alraria.mobilesdk.adapter.mobilekeys.firmware

import android.bluetooth.BluetoothGatt

import com.alraria.mobilesdk.adapter.mobilekeys.ConnectionCallbackContext
import com.alraria.mobilesdk.spi.CloseGattOnHandoverSettingPort
import com.alraria.mobilesdk.spi.GattClearingPort
import com.assaabloy.mobilekeys.api.ble.BleHandover

import java.util.concurrent.LinkedTransferQueue
import java.util.concurrent.TimeUnit

class BluetoothHandoverAdapter(
    bluetoothCallback: BluetoothCallback,
    private val callbackContext: ConnectionCallbackContext
) : BleHandover(bluetoothCallback), CloseGattOnHandoverSettingPort, GattClearingPort {
    private val queue = LinkedTransferQueue<BluetoothGatt>()
    private var closeGattOnHandover = true

    override fun clear() {
        queue.clear()
    }

    /**
     * After handover from BleHandover we can start using the gatt connection.
     * Depending on the setting, the connection is either closed right away or queued for [wait].
     */
    override fun onGattHandover(gatt: BluetoothGatt) {
        if (closeGattOnHandover) {
            gatt.close()
            val macAddress = gatt.device.address
            callbackContext.executeDisconnectionCallback(macAddress)
        } else queue.put(gatt)
    }

    override fun setCloseGattOnHandover(value: Boolean) {
        closeGattOnHandover = value
    }

    /**
     * Blocks for up to timeout seconds and returns null if no connection is queued in that time.
     */
    fun wait(timeout: Long = 30): BluetoothGatt? {
        return queue.poll(timeout, TimeUnit.SECONDS)
    }
}

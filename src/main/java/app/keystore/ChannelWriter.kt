package app.keystore

import com.assaabloy.mobilekeys.api.ble.Device

/**
 * The link layer between a GATT connector and a reader session: takes what the session sends,
 * hands out the packets to write, and takes what the reader notifies.
 */
interface ChannelWriter {

    fun connect(target: Device): Boolean

    fun bindKeyHolder(keyHolder: BlockingByteChannel)

    fun sendRaw(payload: ByteArray)

    fun isIdle(): Boolean

    fun poll(): ByteArray?

    fun beginRead()

    fun onReceive(blob: ByteArray)

    fun onMtuChanged(mtu: Int)

    fun release()
}

package app.keystore

import com.assaabloy.mobilekeys.communication.CommunicationChannel

/** A reader's APDU channel to the vault as a transport (BLE, HCE) drives it; `ApduExchange` is one. Written from its implementation's overrides. */
interface DeviceSession {
    fun setChannel(channel: CommunicationChannel)

    fun version(): Int

    fun isBidirectional(): Boolean

    fun label(): String?

    /** Opens the channel; the bytes to send the reader first, or null. */
    @Throws(DeviceException::class)
    fun connect(): ByteArray?

    fun isReady(): Boolean

    /** A reader's command APDU in, the response APDU out. */
    @Throws(DeviceException::class)
    fun exchange(command: ByteArray): ByteArray

    fun isSessionOpen(): Boolean
}

package app.keystore

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

/** The NFC (HCE) session's events as `ActionHost` reports them to `HceConnectionCallback`. Written from its callers. */
object ReaderEvents {
    @JvmStatic
    fun create() = HceConnectionEvent(HceConnectionEvent.EventType.SESSION_OPENED, 0, null)

    /** The session's closing, with the reason of the NFC link's deactivation. */
    @JvmStatic
    fun createState(deactivateReason: Int) = HceConnectionEvent(HceConnectionEvent.EventType.SESSION_CLOSED, deactivateReason, null)

    @JvmStatic
    fun fromConnectionInfo(info: ReaderConnectionInfoType) = HceConnectionEvent(HceConnectionEvent.EventType.SESSION_INFO, 0, info)
}

package app.keystore

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Implements ChannelState for one connection; each event it builds carries the connectionId passed
 * in here.
 */
class ReaderRequest(
    private val connectionId: String,
    private val config: SessionManager
) : ChannelState {

    private val logger: Logger = LoggerFactory.getLogger(ReaderRequest::class.java)!!

    /**
     * Builds a connection-closed event for this connection id.
     */
    override fun getCurrentState(): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionClosed(connectionId)
    }

    /**
     * Builds a connection-opened event for this connection id.
     */
    override fun getReader(): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionOpened(connectionId)
    }

    /**
     * Converts the status word to a ReaderConnectionInfoType and wraps it in an info event for
     * this connection.
     */
    override fun handleStatus(statusWord: StatusWord): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionInfo(connectionId, ReaderConnectionInfoType.fromStatusWord(statusWord))
    }

    override fun getConfig(): SessionManager {
        return config
    }

    override fun getSessionId(): String {
        return connectionId
    }

    /**
     * Runs the given session at once; nothing about it is kept in this object.
     */
    override fun setMode(handoverSession: HandoverSession) {
        handoverSession.execute()
    }

    override fun getLogger(): Logger {
        return logger
    }
}

package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;

import org.slf4j.Logger;

/**
 * A reader channel (the network reader's connection) as the APDU relay sees it: the events of its
 * opening, closing and of a failed exchange's status, and where they are saved. Written from its
 * callers (`ReaderRequest`, `NetworkRequestLauncher`, `ApduRelay`).
 */
public interface ChannelState {
    String getSessionId();

    /** The event of the channel's opening. */
    Object getReader();

    /** The event of the channel's closing. */
    Object getCurrentState();

    /** The event of an exchange that ended with the status. */
    Object handleStatus(StatusWord status);

    ChannelConfig getConfig();

    void setMode(HandoverSession handoverSession);

    Logger getLogger();
}

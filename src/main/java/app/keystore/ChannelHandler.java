/*
 * Contract for a handler that is bound to a CommunicationChannel through attach. It exposes its
 * open, ready and authenticated status, an integer state and a session key, and turns input bytes
 * into output bytes through process.
 */
package app.keystore;

import com.assaabloy.mobilekeys.communication.CommunicationChannel;

public interface ChannelHandler {
    void close();

    void attach(CommunicationChannel channel);

    byte[] getSessionKey();

    int getState();

    byte[] process(byte[] data);

    boolean isOpen();

    boolean isReady();

    boolean isAuthenticated();

    String getName();
}

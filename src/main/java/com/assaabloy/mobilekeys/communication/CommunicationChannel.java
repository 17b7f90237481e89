package com.assaabloy.mobilekeys.communication;

/**
 * A byte channel to a reader: whole messages in and out.
 */
public interface CommunicationChannel {
    /**
     * The next message, waiting at most timeoutMs; null when none came or the channel closed.
     */
    byte[] read(long timeoutMs);

    void write(byte[] bytes);

    void close();
}

package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.mobilekeys.communication.CommunicationChannel;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/**
 * A session of the phone's Seos vault with a reader: the reader's APDUs in, the responses out.
 */
public interface ReaderSession extends Closeable {
    byte[] process(byte[] apdu);

    ApduResult process(ApduCommand command);

    boolean isSessionOpen();

    boolean isBidirectional();

    boolean requiresSelectAid();

    void setCommunicationChannel(CommunicationChannel channel);

    @Override
    void close();
}

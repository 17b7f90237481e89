package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.Closeable;

/**
 * A network reader's end of an APDU exchange: commands are read from it, results written back.
 */
public interface SeosResource extends Closeable {
    void open();

    /**
     * The reader's next command, or null when it has no more.
     */
    ApduCommand read();

    void write(ApduResult result);

    void close();
}

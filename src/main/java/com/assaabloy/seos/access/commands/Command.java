package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.SelectionResult;

/** One Seos command: the APDU it sends and how its answer reads. */
public interface Command<T> {
    /** The APDU, given what the session selected (null outside a session). */
    ApduCommand createCommand(SelectionResult selection);

    /** The answer (data followed by the status word) read as T; null when the status is not a success or no data came. */
    T parseResponse(byte[] response);
}
